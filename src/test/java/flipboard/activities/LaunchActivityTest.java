/*
 * Tests where LaunchActivity sends the user when it starts from the launcher or from a view link.
 * Each test builds the activity with Robolectric and reads the next activity it started from its
 * shadow. Whether the first-run screen comes first depends on the shared-preference flags
 * "do_first_launch" and "do_first_launch_category". Once both are false, launch routes to the root
 * screen, whose class follows the manager's root screen style.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.testing.AppTest;

public class LaunchActivityTest extends AppTest {

    /**
     * Builds a new LaunchActivity each call, so a second call reads the preferences as they are
     * now. setup() runs create, start and resume; the activity must then be finishing, and the
     * intent it started is returned.
     */
    private Intent launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(activity.isFinishing());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freshInstallGoesToFirstRunThenToTheRootScreen() {
        assertEquals(FirstRunActivity.class.getName(), launch().getComponent().getClassName());

        // commit() writes synchronously, so the next launch already reads both flags as false.
        FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        // TAB style expects MainActivity; any other style expects TOCActivity.
        String root = FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB
                ? MainActivity.class.getName() : TOCActivity.class.getName();
        assertEquals(root, launch().getComponent().getClassName());
    }

    /** A link of another site whose path looks like a section's web link leads to the root screen alone. */
    @Test
    public void aSectionPathOnAnotherSiteOpensNoSection() {
        FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.other.example/section/harbour-notes"))).setup().get();
        Intent root = Shadows.shadowOf(activity).getNextStartedActivity();
        // The style is not fixed here, so either root class passes; the class name is the failure
        // message.
        assertTrue(root.getComponent().getClassName(), root.getComponent().getClassName().equals(MainActivity.class.getName())
                || root.getComponent().getClassName().equals(TOCActivity.class.getName()));
        // A second started intent would be a section screen opened from the link; null means only
        // the root screen was started.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
