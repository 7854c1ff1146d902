/*
 * Checks the app's first start and its main tabs. The first test follows the started intents from
 * the launcher entry to the first-run screen and, through its continue button, to MainActivity. It
 * then checks the tab count, the home page fragment and a tab switch. The second test gives a new
 * account a follower, signs in, and reads the notifications tab's badge count out of the tab strip
 * by reflection.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class MainActivityTest extends AppTest {

    @Test
    public void finishingFirstRunOpensTheTabsAndATabClickSwitchesThePage() throws Exception {
        // The launcher intent makes LaunchActivity start the first-run screen; that intent is
        // taken from the shadow on the next line.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        FirstRunActivity firstRun = Robolectric.buildActivity(FirstRunActivity.class,
                Shadows.shadowOf(launch).getNextStartedActivity()).setup().get();
        // the "continue" button starts reading with the first-launch sections, a server file the
        // app fetches at start
        Accounts.waitFor(() -> firstLaunchFileLoaded());
        // Child 1 of the first-run layout's root is the continue button.
        ViewGroup content = (ViewGroup) ((ViewGroup) firstRun.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(1).performClick();
        Intent root = Shadows.shadowOf(firstRun).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), root.getComponent().getClassName());
        // The first-run sections are added to the user when continue is pressed, so the science
        // topic is already there.
        assertNotNull(FlipboardManager.instance.user.findSection("flipboard/topic%2Fscience"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, root).setup().get();
        idle();
        // Five pages means tabs 0 to 4, so tab 4 is the last one.
        assertEquals(5, main.adapter.getCount());
        assertNotNull(main.tabLayout.getTabView(4));
        // the pager's home tab holds the home feed section
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0") instanceof SectionFragment);
        main.tabLayout.getTabView(3).performClick();
        idle();
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void signingInWithUnreadNotificationsBadgesTheNotificationsTab() throws Exception {
        String me = Users.createAccount(server, "me@example.com", "");
        // The new follower gives the account one unread notification.
        Users.follow(server, Users.createAccount(server, "fan@example.com", ""), me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before sign-in, the tab at index 3 shows no count.
        assertEquals(0, badge(main, 3));

        FlipboardManager.instance.login("me@example.com", "secret1", true, (source, message, arg) -> { });
        Accounts.waitFor(() -> badge(main, 3) == 1);
    }

    /** The count the tab strip draws a badge for. */
    private static int badge(MainActivity main, int tab) throws Exception {
        // The strip is a private field of SlidingTabLayout, so it can only be read by reflection.
        Field strip = SlidingTabLayout.class.getDeclaredField("tabStrip");
        strip.setAccessible(true);
        Object tabStrip = strip.get(main.tabLayout);
        // getField finds only public fields, so tabBadgeCounts is looked up as a public field of
        // the strip's class; it maps a tab index to its badge number.
        Field counts = tabStrip.getClass().getField("tabBadgeCounts");
        counts.setAccessible(true);
        return ((SparseArray<Integer>) counts.get(tabStrip)).get(tab);
    }

    private static boolean firstLaunchFileLoaded() {
        // An IOException means the file can't be read yet; returning false keeps waitFor polling
        // instead of failing the test.
        try {
            return FlipboardManager.instance.getFirstRunSections() != null;
        } catch (IOException e) {
            return false;
        }
    }
}
