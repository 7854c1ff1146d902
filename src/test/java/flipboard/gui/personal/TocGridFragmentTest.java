package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.activities.TOCActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class TocGridFragmentTest extends AppTest {

    /** F1: the grid shows the followed sections; a tile opens its section and a drag reorders them. */
    @Test
    public void gridListsOpensAndReordersSections() {
        Accounts.signUp("f1@example.com");
        final FlipboardManager manager = FlipboardManager.instance;
        manager.user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), true, true, "test");
        manager.user.addSection(new Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false), true, true, "test");
        Accounts.waitFor(() -> manager.user.sections.size() >= 3);
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().get();
        TocGridFragment fragment = (TocGridFragment) activity.getSupportFragmentManager().findFragmentByTag("toc");
        idle();
        java.util.List<Object> tiles = new java.util.ArrayList<>();
        for (int i = fragment.gridView.firstItemPosition; i < fragment.gridView.adapter.getCount(); i++) {
            tiles.add(fragment.gridView.adapter.getItem(i));
        }
        Section science = manager.user.findSection("flipboard/topic%2Fscience");
        Section travel = manager.user.findSection("flipboard/topic%2Ftravel");
        assertEquals(tiles.indexOf(science) + 1, tiles.indexOf(travel));

        fragment.gridView.performItemClick(null, fragment.gridView.firstItemPosition, 0);
        assertNotNull(Shadows.shadowOf(activity).getNextStartedActivity());

        int sciencePosition = fragment.gridView.firstItemPosition + tiles.indexOf(science);
        fragment.gridView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.gridView.layout(0, 0, 1080, 1920);
        View from = fragment.gridView.getChildAt(sciencePosition);
        View to = fragment.gridView.getChildAt(sciencePosition + 1);
        fragment.gridView.getOnItemLongClickListener().onItemLongClick(fragment.gridView, from, sciencePosition, 0);
        long now = SystemClock.uptimeMillis();
        fragment.gridView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        idle();
        assertEquals(manager.user.sections.indexOf(travel) + 1, manager.user.sections.indexOf(science));
    }
}
