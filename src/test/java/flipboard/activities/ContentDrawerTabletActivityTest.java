/*
 * Checks the tablet content drawer under a 720dp-wide landscape configuration. Opening the drawer
 * from a plain activity must launch ContentDrawerTabletActivity, and taps on its category list
 * must swap what the right-hand side shows. Each test builds the drawer and polls until its
 * categories adapter has filled from the server. It then taps rows through click and reads the
 * shown fragment through current. click idles the main looper after every tap, so fragment
 * transactions and title changes are finished before any assertion reads them.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import flipboard.gui.ContentDrawerView;
import flipboard.gui.personal.NotificationsAndSharedWithYouFragment;
import flipboard.gui.section.ProfileFragmentScrolling;
import flipboard.gui.toc.TocSubTabsFragment;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

/** The drawer on a tablet (a screen at least 600dp wide). */
@Config(qualifiers = "sw720dp-land")
public class ContentDrawerTabletActivityTest extends AppTest {

    @Test
    public void categoryListOpensTheAccountSectionsAndNotificationsPanesAndACategory() throws Exception {
        Users.signIn(server, "me@example.com");
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // openContentDrawer does not start the drawer itself; it asks the opener to start an
        // activity, and the next started intent shows which drawer class was chosen for this
        // screen size.
        ContentDrawerActivity.openContentDrawer(opener);
        Intent intent = Shadows.shadowOf(opener).getNextStartedActivity();
        assertEquals(ContentDrawerTabletActivity.class.getName(), intent.getComponent().getClassName());
        ContentDrawerTabletActivity drawer = Robolectric.buildActivity(ContentDrawerTabletActivity.class, intent).setup().get();
        // The categories load asynchronously. More than four rows are required because the clicks
        // below use fixed positions up to 4.
        Accounts.waitFor(() -> drawer.categoriesAdapter.getCount() > 4);
        // it opens on the account pane
        idle();
        assertTrue(current(drawer) instanceof ProfileFragmentScrolling);
        assertEquals("Profile", drawer.titleView.getText().toString());

        // Row 2 puts the TOC sub-tabs fragment in the container and row 3 the notifications
        // fragment, which also sets the title.
        click(drawer, 2);
        assertTrue(current(drawer) instanceof TocSubTabsFragment);
        click(drawer, 3);
        assertTrue(current(drawer) instanceof NotificationsAndSharedWithYouFragment);
        assertEquals("Notifications", drawer.titleView.getText().toString());

        // Row 4 is a category rather than a pane: the fragment container is hidden and the content
        // adapter lists the category's sections instead, the first being "Science".
        click(drawer, 4);
        assertEquals(View.GONE, drawer.fragmentContainer.getVisibility());
        assertEquals("Topics", drawer.titleView.getText().toString());
        assertEquals("Science", ((ConfigSection) drawer.contentAdapter.getItem(0)).getTitle());
    }

    /** The account row lists the account's magazines as a phone's drawer does. */
    @Test
    public void accountRowListsTheAccountsMagazines() throws Exception {
        Accounts.signUp("f3@example.com");
        Accounts.createMagazine("Garden");
        ContentDrawerTabletActivity drawer = Robolectric.buildActivity(ContentDrawerTabletActivity.class).setup().get();
        // The last row becomes a ConfigService only once the new account's service has loaded.
        // Waiting on that type keeps the click from landing on another row.
        Accounts.waitFor(() -> drawer.categoriesAdapter.getItem(drawer.categoriesAdapter.getCount() - 1) instanceof ConfigService);
        click(drawer, drawer.categoriesAdapter.getCount() - 1);
        // The click pushes a ContentDrawerView level onto the view flipper. Its adapter fetches
        // the magazines on its own, hence the second wait.
        ContentDrawerView level = (ContentDrawerView) drawer.viewFlipper.getCurrentView();
        Accounts.waitFor(() -> level.adapter.getItems().size() == 1);
        assertEquals("Garden", level.adapter.getItems().get(0).getTitle());
    }

    /**
     * Performs an item click with no view and with the position also used as the id, then idles so
     * the click's effects are complete.
     */
    private static void click(ContentDrawerTabletActivity drawer, int position) {
        drawer.categoryList.performItemClick(null, position, position);
        idle();
    }

    private static Object current(ContentDrawerTabletActivity drawer) {
        // Returns whatever fragment currently occupies fragmentContainer, or null when the
        // container is empty.
        return drawer.getSupportFragmentManager().findFragmentById(drawer.fragmentContainer.getId());
    }
}
