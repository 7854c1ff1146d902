/*
 * Exercises the grid of followed sections on the contents screen. followScienceAndTravel adds two
 * topic sections to the user, and openGrid builds TOCActivity with window focus and returns its
 * TocGridFragment. tiles reads the adapter's items from firstItemPosition on. Tests check tile
 * order and taps that open a section or the topic picker. They also cover a long-press drag that
 * reorders tiles, and drops on the delete button or on the Find topics tile. A last test drags
 * sideways on the phone's contents tab, which must not change tabs. drag moves a finger through
 * the root view with real touch events and looper time for the long press.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import flipboard.activities.MainActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.TOCActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class TocGridFragmentTest extends AppTest {

    /** Follows Science and Travel (with no account yet). */
    private static void followScienceAndTravel() {
        final FlipboardManager manager = FlipboardManager.instance;
        manager.user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), true, true, "test");
        manager.user.addSection(new Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false), true, true, "test");
        // The adds may complete later, so the test waits for at least three sections: the two new
        // ones and at least one other.
        Accounts.waitFor(() -> manager.user.sections.size() >= 3);
    }

    /** Follows Science and Travel and opens the root contents screen's grid. */
    private static TocGridFragment openGrid() {
        followScienceAndTravel();
        // windowFocusChanged(true) gives the activity window focus, as a screen in front has.
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().windowFocusChanged(true).get();
        idle();
        return (TocGridFragment) activity.getSupportFragmentManager().findFragmentByTag("toc");
    }

    private static List<Object> tiles(TocGridFragment fragment) {
        List<Object> tiles = new ArrayList<>();
        // Grid positions before firstItemPosition are skipped, so index 0 of the result is grid
        // position firstItemPosition.
        for (int i = fragment.gridView.firstItemPosition; i < fragment.gridView.adapter.getCount(); i++) {
            tiles.add(fragment.gridView.adapter.getItem(i));
        }
        return tiles;
    }

    /** The grid shows the followed sections in columns; a tile opens its section and a drag reorders them. */
    @Test
    public void gridListsOpensAndReordersSections() {
        TocGridFragment fragment = openGrid();
        FlipboardManager manager = FlipboardManager.instance;
        List<Object> tiles = tiles(fragment);
        Section science = manager.user.findSection("flipboard/topic%2Fscience");
        Section travel = manager.user.findSection("flipboard/topic%2Ftravel");
        // Travel's tile must come directly after science's, in the order the sections were added.
        assertEquals(tiles.indexOf(science) + 1, tiles.indexOf(travel));

        fragment.gridView.performItemClick(null, fragment.gridView.firstItemPosition, 0);
        assertNotNull(Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity());

        // Converts science's index in the tiles list back to its grid position.
        int sciencePosition = fragment.gridView.firstItemPosition + tiles.indexOf(science);
        // Measures and lays out the grid at 1080 by 1920 px so its children have positions to
        // compare and touch.
        fragment.gridView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.gridView.layout(0, 0, 1080, 1920);
        View from = fragment.gridView.getChildAt(sciencePosition);
        View to = fragment.gridView.getChildAt(sciencePosition + 1);
        // the grid has columns: the two tiles sit side by side
        assertEquals(from.getTop(), to.getTop());
        // The long-click listener starts dragging science's tile; a single ACTION_UP 5 px inside
        // travel's tile drops it there.
        fragment.gridView.getOnItemLongClickListener().onItemLongClick(fragment.gridView, from, sciencePosition, 0);
        long now = SystemClock.uptimeMillis();
        fragment.gridView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        idle();
        // After the drop, science must come right after travel in the user's own section list.
        assertEquals(manager.user.sections.indexOf(travel) + 1, manager.user.sections.indexOf(science));
    }

    /** Find topics is a tile like the others: a tap low in it opens the topic picker. */
    @Test
    public void findTopicsTileOpensTheTopicPicker() {
        TocGridFragment fragment = openGrid();
        FLDynamicGridView grid = fragment.gridView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The last adapter position is the Find topics tile; the pointToPosition check confirms
        // this child sits at that position.
        View tile = grid.getChildAt(grid.adapter.getCount() - 1);
        // The point is 5 px in from the tile's left and three quarters of a column width down:
        // with a 480 px column, 360 px below the tile's top.
        int position = grid.pointToPosition(tile.getLeft() + 5, tile.getTop() + grid.getColumnWidth() * 3 / 4);
        assertEquals(grid.adapter.getCount() - 1, position);
        grid.performItemClick(tile, position, 0);
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        // getIntExtra falls back to 0, so an intent without the type fails the check.
        assertEquals(11, intent.getIntExtra("generic_fragment_type", 0));
    }

    /** On a tablet: a tile of the root contents screen opens its section. */
    @Test
    public void tabletTileOpensItsSection() {
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_app_mode", "1").commit();
        FlipboardApplication.instance.updateModeFromPrefs(FlipboardManager.instance.sharedPreferences);
        TocGridFragment fragment = openGrid();
        fragment.gridView.performItemClick(null, fragment.gridView.firstItemPosition, 0);
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), intent.getComponent().getClassName());
        // The started section is the first tile's section, identified by its remote id.
        assertEquals(((Section) tiles(fragment).get(0)).tocSection.remoteid, intent.getStringExtra("sid"));
    }

    /** Long-presses the tile with a finger through the screen's view, drags it in four steps to x, y and lifts there. */
    private static void drag(View tile, int x, int y) {
        // Window coordinates are needed because the events are sent to the root view, whose origin
        // is the window's.
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        View screen = tile.getRootView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // Advancing the looper by twice the long-press timeout makes the held finger count as a
        // long press before it moves.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 5; step++) {
            // Steps 1 to 4 are moves that cover a quarter of the way each, and step 5 lifts at the
            // target. From a start x of 105 to a target of 505, the moves land at 205, 305, 405
            // and 505, and the lift at 505.
            float part = Math.min(step, 4) / 4f;
            int action = step < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Every event keeps the down time, so all of them belong to one gesture, and carries
            // the current uptime as its event time.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, at[0] + 5 + (x - at[0] - 5) * part, at[1] + 5 + (y - at[1] - 5) * part, 0));
        }
        idle();
    }

    /** A tile dragged down onto the delete button, at the grid's top, leaves the followed sections and the grid at once. */
    @Test
    public void tileDroppedOnTheDeleteButtonGoes() {
        TocGridFragment fragment = openGrid();
        Section travel = FlipboardManager.instance.user.findSection("flipboard/topic%2Ftravel");
        int[] button = new int[2];
        fragment.imageButton.getLocationInWindow(button);
        // dropped as low as the button but across the screen from it, the tile stays
        drag(fragment.gridView.getChildAt(fragment.gridView.firstItemPosition + tiles(fragment).indexOf(travel)), fragment.gridView.getRootView().getWidth() - button[0] - 6, button[1] + 5);
        assertTrue(tiles(fragment).contains(travel));
        // The tile is found again, since the first drag may have moved children, and is dropped 5
        // px inside the button.
        drag(fragment.gridView.getChildAt(fragment.gridView.firstItemPosition + tiles(fragment).indexOf(travel)), button[0] + 5, button[1] + 5);
        assertNull(FlipboardManager.instance.user.findSection("flipboard/topic%2Ftravel"));
        assertFalse(tiles(fragment).contains(travel));
        // The refresh layout must be enabled after the drop.
        assertTrue(fragment.swipeRefreshLayout.isEnabled());
    }

    /** A tile dropped on the Find topics tile goes back to its place (the section stays followed). */
    @Test
    public void tileDroppedOnFindTopicsStays() {
        TocGridFragment fragment = openGrid();
        Object first = tiles(fragment).get(0);
        int[] findTopics = new int[2];
        // The grid's last child is the Find topics tile; its window location is the drop target.
        fragment.gridView.getChildAt(fragment.gridView.getChildCount() - 1).getLocationInWindow(findTopics);
        drag(fragment.gridView.getChildAt(fragment.gridView.firstItemPosition), findTopics[0] + 5, findTopics[1] + 5);
        // The dropped tile must be back at index 0.
        assertEquals(0, tiles(fragment).indexOf(first));
    }

    /** On a phone's contents tab: a tile dragged sideways onto its neighbour trades places with it, and the tabs stay. */
    @Test
    public void phoneTabTileDraggedSidewaysTradesPlaces() {
        followScienceAndTravel();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        ViewPager tabs = Screens.find(main.getWindow().getDecorView(), ViewPager.class);
        // Tab 1 holds the contents grid; switching without smooth scroll makes it current at once.
        tabs.setCurrentItem(1, false);
        idle();
        FLDynamicGridView grid = Screens.find(main.getWindow().getDecorView(), FLDynamicGridView.class);
        Object first = grid.adapter.getItem(0);
        // Child 1 is dragged to window point (5, 50); the pager must not take the sideways move as
        // a tab swipe.
        drag(grid.getChildAt(1), 5, 50);
        assertEquals(1, tabs.getCurrentItem());
        // The item that was first must now sit at position 1.
        assertEquals(first, grid.adapter.getItem(1));
    }
}
