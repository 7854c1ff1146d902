/*
 * Drives a section screen against the local server that AppTest starts for each test. open() asks
 * ActivityUtil to open a section, builds the SectionTabletActivity that was asked for, and waits
 * until its flip views hold at least two pages. drag() sends a synthetic touch stroke and runs the
 * main looper so the flip finishes. findCard and tapCard pick a feed card on the current page and
 * return the intent its click starts. The tests check flipping, opening an item, and the
 * fragment's navFrom after a recreated screen is paused and stopped.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.util.ActivityUtil;

public class SectionFragmentTest extends AppTest {
    /**
     * The slash inside the topic is percent-encoded as %2F.
     */
    public static final String SCIENCE = "flipboard/topic%2Fscience";

    public static SectionFragment open(String sid) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the start request instead of running the activity, so it is read
        // back from the application's shadow.
        ActivityUtil.openSection(app, sid, new Bundle());
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class, intent).setup();
        // Making the activity visible lays its views out with real sizes, which drag() uses to
        // compute its distances.
        controller.visible();
        SectionFragment fragment = controller.get().sectionFragment;
        // Pages arrive from server answers on background threads. waitFor idles the main looper
        // until a second page exists to flip to, and fails after 15 s.
        Accounts.waitFor(() -> fragment.getFlipViews() != null && fragment.getFlipViews().getNumberOfPages() >= 2);
        return fragment;
    }

    /** Drags the page a fraction of its size (up on phones, left on tablets): negative goes to the next page. */
    public static void drag(FlipTransitionViews views, float fraction) {
        // Phones stroke vertically, tablets horizontally.
        boolean vertical = FlipboardApplication.instance.isPhone();
        // For example, -0.6 on a tablet 1000 px wide gives d = -600, so the stroke runs from the
        // centre at 500 to -100.
        float d = fraction * (vertical ? views.getHeight() : views.getWidth());
        long t = SystemClock.uptimeMillis();
        float x = views.getWidth() / 2f, y = views.getHeight() / 2f;
        views.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart each add a fifth of d (-120, -240, ... -600), giving the gesture
        // a steady speed.
        for (int i = 1; i <= 5; i++) {
            views.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    vertical ? x : x + d * i / 5, vertical ? y + d * i / 5 : y, 0));
        }
        // UP lands 20 ms after the last move, at the full distance.
        views.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, vertical ? x : x + d, vertical ? y + d : y, 0));
        // Ten idles of 100 ms advance the looper clock by one second in total, so the flip ends
        // before the index is read.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void sectionFromTheServerFlipsForwardAndBack() throws Exception {
        SectionFragment fragment = open(SCIENCE);
        FlipTransitionViews views = fragment.getFlipViews();
        assertTrue("pages: " + views.getNumberOfPages(), views.getNumberOfPages() >= 2);
        assertEquals(0, views.getCurrentViewIndex());
        drag(views, -0.6f);
        assertEquals(1, views.getCurrentViewIndex());
        drag(views, 0.6f);
        assertEquals(0, views.getCurrentViewIndex());
    }

    /** The first clickable view on the page that carries an item (a feed card). */
    static View findCard(View view) {
        // The view must be clickable and tagged with a FeedItem that is not a section cover. The
        // parent is tested before its children, so the outermost match wins.
        if (view.hasOnClickListeners() && view.getTag() instanceof FeedItem && !((FeedItem) view.getTag()).isSectionCover()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCard(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the subtree qualifies; tapCard turns that into a failure.
        return null;
    }

    /** Taps a card of the current page and returns the intent of the screen it starts. */
    public static Intent tapCard(SectionFragment fragment) {
        View card = findCard(fragment.getFlipViews().getCurrentView());
        assertNotNull("no card on the page", card);
        card.performClick();
        // The click may post work to the main thread, and running it lets the start request
        // happen.
        idle();
        // Read from the fragment's activity, which is the activity that starts the item screen.
        return Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void tappingACardOpensTheItem() throws Exception {
        SectionFragment fragment = open(SCIENCE);
        drag(fragment.getFlipViews(), -0.6f);
        Intent intent = tapCard(fragment);
        // DetailActivity or any subclass passes; Class.forName loads the class the intent names.
        assertTrue(intent.getComponent().getClassName(), DetailActivity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName())));
        assertEquals(SCIENCE, intent.getStringExtra("sid"));
        // The item id in the extra must belong to an item of this section.
        assertNotNull(fragment.section.findItemById(intent.getStringExtra("extra_current_item")));
    }

    /** The section, kept when its screen is made anew (turned), still ends its visit when the app goes to the background. */
    @Test
    public void aTurnedSectionStillEndsItsVisitInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityUtil.openSection(app, SCIENCE, new Bundle());
        ActivityController<SectionTabletActivity> controller = Robolectric.buildActivity(SectionTabletActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup();
        SectionFragment fragment = controller.get().sectionFragment;
        // recreate() destroys and rebuilds the activity; assertSame proves the new activity holds
        // the same fragment instance.
        controller.recreate();
        assertSame(fragment, controller.get().sectionFragment);
        // Set after the recreate, so a later "background" value can only come from the pause and
        // stop below.
        fragment.navFrom = "toc";
        controller.pause().stop();
        assertEquals("background", fragment.navFrom);
    }
}
