/*
 * Exercises the phone content drawer, whose viewFlipper holds one ContentDrawerView per opened
 * level, with the newest last. Each test builds the activity and waits for items that load in the
 * background. It then opens items with openItem and inspects the newest level or the intent the
 * activity started. The tests cover browsing from a guide folder to a section, a signed-up user's
 * own service listing their magazines, and search.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigFolder;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class ContentDrawerPhoneActivityTest extends AppTest {

    /** The drawer lists the content guide; a category opens its sections and a section opens. */
    @Test
    public void drawerOpensACategoryAndASection() {
        ContentDrawerPhoneActivity activity = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        final ContentDrawerView top = (ContentDrawerView) activity.viewFlipper.getChildAt(0);
        // The guide loads in the background, so the test polls until a folder appears instead of
        // reading the list at once.
        Accounts.waitFor(() -> {
            for (ContentDrawerListItem item : top.adapter.getItems()) {
                if (item instanceof ConfigFolder) {
                    return true;
                }
            }
            return false;
        });
        ContentDrawerListItem folder = null;
        for (ContentDrawerListItem item : top.adapter.getItems()) {
            // The null check keeps the first folder in list order.
            if (item instanceof ConfigFolder && folder == null) {
                folder = item;
            }
        }
        activity.openItem(folder, false);
        // openItem adds a level, so the last flipper child is the one just opened.
        ContentDrawerView level = (ContentDrawerView) activity.viewFlipper.getChildAt(activity.viewFlipper.getChildCount() - 1);
        ContentDrawerListItem section = null;
        for (ContentDrawerListItem item : level.adapter.getItems()) {
            if (item instanceof ConfigSection && section == null) {
                section = item;
            }
        }
        // Only the prefix of the started class name is checked, so any activity in
        // flipboard.activities whose name starts with Section passes.
        activity.openItem(section, false);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().startsWith("flipboard.activities.Section"));
    }

    /** The drawer lists the user's services after the guide; a service opens the sections the user has there, an own magazine as the user's own. */
    @Test
    public void drawerListsTheUsersServicesAndAServiceOpensItsSections() {
        // the content guide is in before the user signs up and opens the drawer
        Accounts.waitFor(() -> !FlipboardManager.instance.getContentDrawerHandler().topLevelItems.isEmpty());
        Accounts.signUp("f2@example.com");
        Accounts.createMagazine("Garden");
        Accounts.createMagazine("Kites");
        ContentDrawerPhoneActivity activity = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        final ContentDrawerView top = (ContentDrawerView) activity.viewFlipper.getChildAt(0);
        // A one-element array lets the lambda hand back the service it finds, since a lambda can
        // only read effectively final locals.
        ConfigService[] account = new ConfigService[1];
        Accounts.waitFor(() -> {
            for (ContentDrawerListItem item : top.adapter.getItems()) {
                // Only the service with id flipboard is taken; its level is expected to list the
                // user's own magazines.
                if (item instanceof ConfigService && "flipboard".equals(((ConfigService) item).id)) {
                    account[0] = (ConfigService) item;
                }
            }
            return account[0] != null;
        });
        activity.openItem(account[0], false);
        ContentDrawerView level = (ContentDrawerView) activity.viewFlipper.getChildAt(activity.viewFlipper.getChildCount() - 1);
        // Exactly two items are expected, the two magazines just created, and Garden, created
        // first, must come first.
        Accounts.waitFor(() -> level.adapter.getItems().size() == 2);
        assertEquals("Garden", level.adapter.getItems().get(0).getTitle());
        // The magazine opens as the user's own, which its menu (Edit magazine, Reset cover) needs
        activity.openItem(level.adapter.getItems().get(0), false);
        // The sid extra names the opened section, which is looked up among the user's sections to
        // reach its magazine through tocSection.magazineTarget.
        String sid = Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("sid");
        User user = FlipboardManager.instance.user;
        assertEquals("Garden", user.getMagazineByTarget(user.findSection(sid).tocSection.magazineTarget).title);
        // Its owner too, for which a story's sheet offers Make cover and Remove from magazine
        assertTrue(user.findSection(sid).isOwnedBy(user));
    }

    /** The search bar opens search mode and a query shows the server's matches. */
    @Test
    public void searchShowsTheServersMatches() {
        ContentDrawerPhoneActivity activity = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        // Clicking the search field switches the drawer to search mode; idle() lets that switch
        // settle before the query is set.
        activity.searchEditText.performClick();
        idle();
        activity.searchView.setSearchQuery("science");
        // The results list is found by walking the search view's children, because the test holds
        // no direct reference to it.
        final android.widget.ListView results = findList(activity.searchView);
        Accounts.waitFor(() -> {
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                Object item = results.getAdapter().getItem(i);
                if (item instanceof SearchResultItem && "Science".equals(((SearchResultItem) item).title)) {
                    return true;
                }
            }
            return false;
        });
        // The hidden header shows that search mode has taken over the screen.
        assertEquals(android.view.View.GONE, activity.header.getVisibility());
    }

    /**
     * A depth-first search that returns the first ListView in child order, or null when the tree
     * holds none.
     */
    private static android.widget.ListView findList(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof android.widget.ListView) {
                return (android.widget.ListView) child;
            }
            // A nested group is searched again to return its match; a group with no ListView is
            // passed over and the scan continues with the next sibling.
            if (child instanceof android.view.ViewGroup && findList((android.view.ViewGroup) child) != null) {
                return findList((android.view.ViewGroup) child);
            }
        }
        return null;
    }
}
