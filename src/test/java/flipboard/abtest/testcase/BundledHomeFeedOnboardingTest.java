/*
 * Walks a new install through launch, first run and the main screen when its device id falls in
 * the bundled home feed group. The test makes the device qualify, picks an id the group check
 * accepts and then follows each started activity by hand. It checks that the bundled feed fills
 * the cover stories and closes the welcome dialog. After that the first launch is no longer
 * pending and default sections such as the travel topic get added.
 */
package flipboard.abtest.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.abtest.PseudoRandom;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class BundledHomeFeedOnboardingTest extends AppTest {

    @Test
    public void newUserInTheGroupStartsInTheBundledHomeFeedAndTheWelcomeAddsDefaultSections() throws Exception {
        FlipboardManager fm = FlipboardManager.instance;
        // a device that meets the requirements and whose id falls in the bundled home feed group
        ActivityManager am = (ActivityManager) FlipboardApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setMemoryClass(128);
        // Tries device-0, device-1 and so on with the same arguments each time; the loop stops at
        // the first id isInGroup accepts, so the chosen id is always the smallest accepted one.
        int n = 0;
        while (!PseudoRandom.isInGroup(76, "device-" + n, 100, 50, 100)) {
            n++;
        }
        // the device id is made once per install; this install gets one from the group
        java.lang.reflect.Field udid = FlipboardManager.class.getField("udid");
        // The field is set before LaunchActivity is built, so the whole run sees the chosen id.
        udid.setAccessible(true);
        udid.set(fm, "device-" + n);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Robolectric does not start the next activity by itself; each step reads the intent the
        // previous activity started and builds that activity from it.
        Intent firstRun = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), firstRun.getComponent().getClassName());
        FirstRunActivity first = Robolectric.buildActivity(FirstRunActivity.class, firstRun).setup().get();
        Intent root = Shadows.shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), root.getComponent().getClassName());
        assertTrue(BundledHomeFeedOnboarding.isFirstLaunchPending());
        // the cover stories hold the feed bundled with the app
        assertEquals("sci-1", fm.user.coverStories.getItems().get(0).id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, root).setup().get();
        // idle() is called so the work posted during setup runs before the welcome fragment is
        // looked up by its tag.
        idle();
        HomeFeedFirstLaunchWelcomeDialogFragment welcome = (HomeFeedFirstLaunchWelcomeDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("home_feed_welcome");
        assertNotNull(welcome);
        Dialog dialog = welcome.getDialog();
        // the group's closing button cancels the dialog: "personalize" in the control group, else "not now"
        int cancelButton = BundledHomeFeedDialogExperiment.getTestGroup() == BundledHomeFeedDialogExperiment$TestGroup.CONTROL
                ? R.id.personalize_button : R.id.no_thanks_button;
        dialog.findViewById(cancelButton).performClick();
        idle();
        assertFalse(BundledHomeFeedOnboarding.isFirstLaunchPending());

        // Adding the default sections finishes in the background, so the test waits for the travel
        // topic before asserting it.
        Accounts.waitFor(() -> fm.user.findSection("flipboard/topic%2Ftravel") != null);
        assertNotNull(fm.user.findSection("flipboard/topic%2Ftravel"));
    }
}
