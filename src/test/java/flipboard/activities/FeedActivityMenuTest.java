/*
 * Drives the item and section toolbars through Robolectric. It opens a section, taps a card to get
 * the detail activity's intent and builds that activity. It then finds the toolbar whose menu
 * carries a given id and fires menu actions on it. Each result is checked against the item's
 * state, the mock server's request counts or the next started activity. findToolbarWith is the
 * lookup both tests share, and it returns the first match in depth-first order.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class FeedActivityMenuTest extends AppTest {
    /**
     * Section id made of the rss/ prefix and a percent-encoded feed address, passed unchanged to
     * SectionFragmentTest.open.
     */
    static final String CITY_NEWS = "rss/feed%2Fhttps%3A%2F%2Fcitynews.example.com%2Frss";

    /**
     * Class.forName yields an unchecked Class, so the cast to a DetailActivity subclass on the
     * next lines needs the suppression; the concrete type is whichever component the card tap
     * targeted.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void theItemMenuMarksItUnreadAndOpensItInTheBrowser() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(CITY_NEWS);
        Intent intent = SectionFragmentTest.tapCard(fragment);
        Class<? extends DetailActivity> type = (Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Lets queued main-looper work run before the current item and the toolbar are read.
        idle();
        FeedItem item = detail.currentItem2;
        FLToolbar toolbar = findToolbarWith(detail.getWindow().getDecorView(), R.id.menu_mark_unread);
        assertNotNull("no item menu", toolbar);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_mark_unread, 0));
        assertFalse(item.isRead);
        // The mark-read request is sent asynchronously, so the test polls until the mock server
        // has seen exactly one social/markRead call.
        Accounts.waitFor(() -> server.requestCount("social/markRead") == 1);

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_read_later, 0));
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        Intent browser = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(item.sourceURL, browser.getDataString());
    }

    @Test
    public void theSectionMenuOpensTheDensitySetting() throws Exception {
        // the section menu shows once the first run is done
        FlipboardManager.instance.clearFirstLaunch();
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        // Only the flip view currently shown is searched, not the whole window.
        FLToolbar toolbar = findToolbarWith(fragment.flipViews.getCurrentView(), R.id.edit_density);
        assertNotNull("no section menu", toolbar);
        // the normal build hides the developer tools
        assertFalse(toolbar.getMenu().findItem(R.id.developer_action_item).isEnabled());
        assertNull(toolbar.getMenu().findItem(R.id.debug_add_ten_pages));
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.edit_density, 0));
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(SettingsDensityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(SectionFragmentTest.SCIENCE, intent.getStringExtra("sid"));
    }

    /**
     * Returns the view itself when it is a toolbar whose menu already holds itemId. Otherwise it
     * searches each child of a ViewGroup in index order, and the first hit wins. It returns null
     * when nothing in the subtree matches, which is always the case for a plain non-toolbar View.
     */
    static FLToolbar findToolbarWith(View view, int itemId) {
        if (view instanceof FLToolbar && ((FLToolbar) view).getMenu().findItem(itemId) != null) {
            return (FLToolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                FLToolbar found = findToolbarWith(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
