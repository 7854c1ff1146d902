package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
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

import java.util.concurrent.TimeUnit;

import flipboard.activities.MainActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.item.HomeFeedCoverView;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class HomeFeedCoverViewTest extends AppTest {

    /** C11: the home tab's first page shows the cover story and two more items; tapping the logo on opens settings. */
    @Test
    public void homeFeedCoverShowsItemsAndItsLogoOpensSettings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SectionFragment home = (SectionFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
        HomeFeedCoverView[] cover = new HomeFeedCoverView[1];
        Accounts.waitFor(() -> home.getFlipViews() != null && home.getFlipViews().getNumberOfPages() > 0
                && (cover[0] = find(home.getFlipViews().getPage(0))) != null && cover[0].getItem() != null);
        // no item of the feed has a cover-sized picture, so the newest is the cover story
        assertEquals(home.section.getItems().get(0), cover[0].getItem());
        assertNotNull(tag(cover[0], R.id.home_feed_cover_item_two));
        assertNotNull(tag(cover[0], R.id.home_feed_cover_item_three));

        View logo = cover[0].findViewById(R.id.item_logo);
        for (int tap = 1; tap <= 5; tap++) {
            long t = SystemClock.uptimeMillis();
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            // a tap counts once no second tap follows it at once (the double-tap timeout)
            ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
            if (tap < 5) {
                assertNull(Shadows.shadowOf(main).peekNextStartedActivity());
            }
        }
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static FeedItem tag(View cover, int id) {
        View item = cover.findViewById(id);
        return item.getVisibility() == View.VISIBLE ? (FeedItem) item.getTag() : null;
    }

    private static HomeFeedCoverView find(View view) {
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
