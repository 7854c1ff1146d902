/*
 * Feeds push messages to the push intent service the way the system delivers them, then inspects
 * the notification it posts. push starts the service with a RECEIVE intent and polls until the
 * notification under the given id differs from what was there before. The test checks the text,
 * big text and delete intent of a push that carries a URL. It then resolves and runs the activity
 * that a tap would open, to check that the link's section id reaches the next screen.
 */
package flipboard.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

public class FlipboardGCMIntentServiceTest extends AppTest {

    /** Hands a push to the intent service as the push service does and waits for notification id to be (re)posted. */
    public static Notification push(Intent extras, int id) throws InterruptedException {
        ShadowNotificationManager manager = Shadows.shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Compared by identity below, so a fresh post under the same id counts even if an older
        // notification was already there.
        Notification before = manager.getNotification(id);
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        Robolectric.buildService(FlipboardGCMIntentService.class, intent).create().startCommand(0, 1);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, and returns whatever is
        // posted then, possibly the old notification or null.
        for (int i = 0; i < 100 && manager.getNotification(id) == before; i++) {
            Thread.sleep(50);
            // idle runs the work posted to the main thread, which the service's posting may wait
            // on.
            idle();
        }
        return manager.getNotification(id);
    }

    @Test
    public void pushWithUrlShowsABigTextNotificationThatOpensTheLink() throws Exception {
        // The current counter value is read first and used as the id the service's next
        // notification is expected to take.
        int id = flipboard.notifications.FLNotification.counter;
        Notification n = push(new Intent().putExtra("ignoreUid", "true").putExtra("alert", "New story for you")
                .putExtra("actionURL", "flipboard://showSection/foo").putExtra("dateSent", "1400000000"), id);
        assertNotNull(n);
        assertEquals("New story for you", Shadows.shadowOf(n).getContentText().toString());
        assertEquals("New story for you", Shadows.shadowOf(n).getBigText().toString());
        assertNotNull(n.deleteIntent);

        // a tap opens the message's link in the app
        FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).commit();
        // The saved intent is the one the tap would fire; the package manager resolves which
        // activity takes it.
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        // The activity class is loaded by the resolved name and built with the tap intent, as the
        // system would start it.
        Activity launch = Robolectric.buildActivity(Class.forName(taker.activityInfo.name).asSubclass(Activity.class), tap).setup().get();
        // "foo" is the last path segment of the push's actionURL, which must reach the next screen
        // as its "sid" extra.
        assertEquals("foo", Shadows.shadowOf(launch).getNextStartedActivity().getStringExtra("sid"));
    }
}
