/*
 * Drives the daydream service through the calls the system would make: window creation, attach and
 * dream start. It then runs the refresh task by hand. The checks are that the fetch setting blocks
 * a fetch on a mobile network, that setting it to ALWAYS brings a cover story onto the page, that
 * the wait between refreshes doubles, and that the button opens the app on the story shown.
 */
package flipboard.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.toc.CoverPage;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class FlipboardDreamTest extends AppTest {

    /** The dream shows the home feed's cover stories and refreshes them when the update setting allows. */
    @Test
    public void dreamShowsCoverStoriesAndRefreshesThemByTheUpdateSetting() throws Exception {
        FlipboardDream dream = Robolectric.buildService(FlipboardDream.class).create().get();
        // the system hosts a dream in a window of its own and hands the window to the service
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // onWindowCreated can't be called from here, so it is reached by reflection and given the
        // window of a plain activity.
        ReflectionHelpers.callInstanceMethod(dream, "onWindowCreated", ReflectionHelpers.ClassParameter.from(Window.class, window));
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        CoverPage page = (CoverPage) window.findViewById(R.id.flipping_item_image).getParent();
        // The interval starts at the config setting's value in seconds, times 1000.
        assertEquals(FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchInterval * 1000L, dream.refreshIntervalMs);

        // the default setting fetches on wifi only; the test device is on a mobile network
        int fetches = server.requestCount("users/updateFeed");
        TimerTask first = dream.refreshTask;
        first.run();
        // Each run schedules a new task, so the next task has to be read back from the field.
        assertNotSame(first, dream.refreshTask);
        // The sleep and the idle give any fetch time to reach the server before the request count
        // is compared.
        Thread.sleep(1000);
        idle();
        assertEquals(fetches, server.requestCount("users/updateFeed"));
        assertNull(page.getCurrent());

        FlipboardManager.instance.sharedPreferences.edit().putString("daydream_fetch_items", "ALWAYS").commit();
        // This run fetches because of ALWAYS. With the first run it doubles the wait twice: with a
        // base of 60 seconds, 60000 ms becomes 120000 and then 240000, four times the base.
        dream.refreshTask.run();
        Accounts.waitFor(() -> page.getCurrent() != null);
        assertEquals(ItemDisplayUtil.getItemText(page.getCurrent()).toString(), flipboard.testing.Screens.texts(page).split("\n")[0]);
        // the story's picture stays up (the dream hides only the layout's flipping item image)
        assertEquals(android.view.View.VISIBLE, page.getChildAt(0).getVisibility());
        // the wait doubles after each run
        assertEquals(4 * FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchInterval * 1000L, dream.refreshIntervalMs);

        // the button opens the app on the story shown
        window.findViewById(R.id.view_in_flipboard).performClick();
        Intent launch = Shadows.shadowOf(dream).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The launch extras carry the id of the item shown and the id of the cover stories
        // section.
        assertEquals(page.getCurrent().id, launch.getStringExtra("item"));
        assertEquals(FlipboardManager.instance.user.coverStories.tocSection.remoteid, launch.getStringExtra("sid"));
    }
}
