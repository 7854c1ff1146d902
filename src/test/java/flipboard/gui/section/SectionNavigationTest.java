/*
 * Checks moving within and between sections. It uses "back to top", the section title that lists
 * subsections and opens the one picked, and the tablet scrubber's labels and slider. The
 * activity-for-result round trip is done by hand: the host's shadow receives the subsection
 * screen's result, and only then does the host start the new section. settle runs the main looper
 * long enough for page changes to finish.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class SectionNavigationTest extends AppTest {
    /**
     * An RSS section id holding a percent-encoded feed URL, opened in the test as a section that
     * has subsections.
     */
    static final String CITY = "rss/feed%2Fhttps%3A%2F%2Fcitynews.example.com%2Frss";
    /**
     * The id expected once the "Harbour Desk" subsection is picked.
     */
    static final String HARBOUR = "flipboard/source%2Fharbourdesk";

    /** "back to top" from a later page returns to the first; the title lists the subsections and opens the one picked. */
    @Test
    public void backToTopAndTheTitleOpensASubsection() throws Exception {
        SectionFragment science = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        SectionFragmentTest.drag(science.getFlipViews(), -0.6f);
        // The test first proves it left page 0, so the return below is a real change.
        assertEquals(1, science.getFlipViews().getCurrentViewIndex());
        science.onOptionsItemSelected(new RoboMenuItem(R.id.section_to_top));
        idle();
        assertEquals(0, science.getFlipViews().getCurrentViewIndex());

        // The section is added to the user before it is opened, with the same flags each time.
        FlipboardManager.instance.user.addSection(new Section(CITY, "City News", "rss", null, false), true, true, "test");
        SectionFragment city = SectionFragmentTest.open(CITY);
        // A one-slot array lets the lambda store the view it found, since a lambda can only
        // capture local variables that are effectively final.
        View[] chevron = new View[1];
        Accounts.waitFor(() -> (chevron[0] = city.getFlipViews().getCurrentView().findViewById(R.id.button_section_title)) != null
                && chevron[0].getVisibility() == View.VISIBLE);
        // the title, which shows the chevron, is tapped
        ((View) chevron[0].getParent()).performClick();
        Activity host = city.getActivity();
        // The title opens the picker for a result, so its intent is read from the for-result
        // queue.
        Intent pick = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SubsectionActivity.class.getName(), pick.getComponent().getClassName());

        SubsectionActivity subsections = Robolectric.buildActivity(SubsectionActivity.class, pick).setup().get();
        // The list is the first child of the picker's content frame.
        ListView list = (ListView) ((ViewGroup) subsections.findViewById(R.id.content_frame)).getChildAt(0);
        // row 0 is the group's title "DESKS", row 1 its subsection
        assertEquals("Harbour Desk", list.getAdapter().getItem(1));
        // Position 1 and id 1 pick the subsection row rather than the group's title row.
        list.performItemClick(null, 1, 1);
        // Hands the picker's result code and intent to the host, as the framework would when the
        // picker finishes.
        Shadows.shadowOf(host).receiveResult(pick, Shadows.shadowOf(subsections).getResultCode(), Shadows.shadowOf(subsections).getResultIntent());
        Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SectionTabletActivity.class.getName(), opened.getComponent().getClassName());
        // The host's reply to that result opens the chosen subsection in a new section screen.
        assertEquals(HARBOUR, opened.getStringExtra("sid"));
    }

    /** On tablets (the mode the settings pick): the scrubber's page labels and slider move between pages. */
    @Test
    public void scrubberMovesBetweenPagesInTabletMode() throws Exception {
        // The mode is written to the shared preferences and applied right away, so the section
        // below opens with the scrubber.
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_app_mode", "1").commit();
        flipboard.app.FlipboardApplication.instance.updateModeFromPrefs(FlipboardManager.instance.sharedPreferences);
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        SectionScrubber scrubber = fragment.scrubber;
        int last = fragment.getFlipViews().getNumberOfPages() - 1;
        // The right label counts pages from 1. With five pages, last is 4 and the label reads "5".
        assertEquals(String.valueOf(last + 1), scrubber.rightLabel.getText().toString());

        scrubber.rightLabel.performClick();
        settle();
        assertEquals(last, fragment.getFlipViews().getCurrentViewIndex());
        // The slider's progress follows the page index, so it must reach the last index too.
        assertEquals(last, scrubber.seekBar.getProgress());
        scrubber.leftLabel.performClick();
        settle();
        assertEquals(0, fragment.getFlipViews().getCurrentViewIndex());

        // a touch in the middle of the bar shows a middle page
        SeekBar bar = scrubber.seekBar;
        long t = SystemClock.uptimeMillis();
        // The x position is the middle of the track inside the padding. For a 500-pixel bar with
        // 20 pixels of padding on each side it is 20 + 460 / 2 = 250.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        int middle = fragment.getFlipViews().getCurrentViewIndex();
        // A page strictly between the first and the last is required, so this needs at least three
        // pages.
        assertTrue("page " + middle + " of " + last, middle > 0 && middle < last);
        assertEquals(middle, bar.getProgress());
    }

    private static void settle() {
        // The same one second of looper time that drag uses, so scrubber page changes finish
        // before the checks.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
