/*
 * Robolectric tests that start MainActivity, wait until the home section's first flip page holds
 * its cover view, and then check what the cover shows and how it reacts. The helpers form a chain.
 * home finds the pager's first fragment. cover polls that fragment until its first page holds a
 * HomeFeedCoverView with an item. find walks the page's view tree to reach it, and tag reads the
 * FeedItem each slot carries. Each test builds its own activity, so the tests share no view state.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import flipboard.activities.MainActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.item.HomeFeedCoverView;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.util.SocialHelper;

public class HomeFeedCoverViewTest extends AppTest {

    /** The home tab's first page shows the cover story and two more items; tapping the logo on opens settings. */
    @Test
    public void homeFeedCoverShowsItemsAndItsLogoOpensSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HomeFeedCoverView cover = cover(main);
        // no item of the feed has a cover-sized picture, so the newest is the cover story
        assertEquals(home(main).section.getItems().get(0), cover.getItem());
        // tag answers null for a slot that is not visible, so these asserts also check that the
        // second and third slots are shown.
        assertNotNull(tag(cover, R.id.home_feed_cover_item_two));
        assertNotNull(tag(cover, R.id.home_feed_cover_item_three));

        View logo = cover.findViewById(R.id.item_logo);
        for (int tap = 1; tap <= 5; tap++) {
            long t = SystemClock.uptimeMillis();
            // Down and up share one down time, come 50 ms apart and land at (5, 5) inside the
            // logo, so each pair reads as one tap.
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // a tap counts once no second tap follows it at once (the double-tap timeout)
            ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
            if (tap < 5) {
                // peekNextStartedActivity leaves any started intent queued, and
                // getNextStartedActivity below takes it, so only the fifth tap may start
                // something.
                assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
            }
        }
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Muting the source of the cover story, then of another story on the cover, takes each off the cover at once. */
    @Test
    public void mutedSourcesLeaveTheHomeCover() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HomeFeedCoverView cover = cover(main);
        List<String> muted = new ArrayList<>();
        // The muted list keeps growing, so each pass checks all three slots against every source
        // muted so far, not just the latest one.
        for (int id : new int[] {R.id.home_feed_cover_item_one, R.id.home_feed_cover_item_two}) {
            FeedItem story = tag(cover, id);
            muted.add(story.sourceDomain);
            SocialHelper.showMuteSourceDialog(main, story);
            // The first idle lets the dialog show before its button is looked up, and the second
            // lets the cover refill its slots before they are read.
            idle();
            Screens.clickInDialog(main.getString(R.string.dialog_mute_item));
            idle();
            for (int shown : new int[] {R.id.home_feed_cover_item_one, R.id.home_feed_cover_item_two, R.id.home_feed_cover_item_three}) {
                assertFalse(muted + " " + tag(cover, shown).sourceDomain, muted.contains(tag(cover, shown).sourceDomain));
            }
        }
    }

    private static SectionFragment home(MainActivity main) {
        // The tag has the form a support FragmentPagerAdapter gives its pages: the pager's view id
        // followed by the position, here 0 for the home tab.
        return (SectionFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
    }

    /** The home feed's cover once it shows its stories. */
    private static HomeFeedCoverView cover(MainActivity main) {
        SectionFragment home = home(main);
        // A one-element array lets the lambda keep the view it finds, because a lambda cannot
        // assign a local variable. The && chain stops at the first missing pager, page or cover.
        HomeFeedCoverView[] cover = new HomeFeedCoverView[1];
        Accounts.waitFor(() -> home.getFlipViews() != null && home.getFlipViews().getNumberOfPages() > 0
                && (cover[0] = find(home.getFlipViews().getPage(0))) != null && cover[0].getItem() != null);
        return cover[0];
    }

    private static FeedItem tag(View cover, int id) {
        View item = cover.findViewById(id);
        return item.getVisibility() == View.VISIBLE ? (FeedItem) item.getTag() : null;
    }

    private static HomeFeedCoverView find(View view) {
        // A depth-first search in child order, where the first cover found wins and null means the
        // tree holds none.
        if (view instanceof HomeFeedCoverView) {
            return (HomeFeedCoverView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HomeFeedCoverView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
