/*
 * Tests that dismissing a grouped follow notification ends the group. Pushes go through
 * `FlipboardGCMIntentServiceTest.push`: two follows stack into notification 1 with a count of 2,
 * and a push of another kind is sent in between. Sending the group's delete intent removes
 * notification 1, so the next follow starts a new group with only its own text.
 */
package flipboard.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import flipboard.testing.AppTest;

public class ClearNotificationReceiverTest extends AppTest {

    /**
     * Sends a `followedYou` push for the given name with id 1, so every follow lands on the same
     * notification; `ignoreUid` is set to "true" in the push.
     */
    private static Notification follow(String name) throws Exception {
        return flipboard.gcm.FlipboardGCMIntentServiceTest.push(new Intent().putExtra("ignoreUid", "true")
                .putExtra("alert", name + " is now following you")
                .putExtra("group", "{\"type\":\"followedYou\",\"actor\":{\"userid\":\"7\",\"name\":\"" + name + "\"}}"), 1);
    }

    @Test
    public void dismissingAGroupedNotificationStartsANewGroup() throws Exception {
        follow("Ann");
        Notification grouped = follow("Bob");
        // Two follows on one id show as a single notification with `number` 2.
        assertEquals(2, grouped.number);
        // a later push of another kind leaves the group's delete intent alone
        flipboard.gcm.FlipboardGCMIntentServiceTest.push(new Intent().putExtra("ignoreUid", "true").putExtra("alert", "New story for you")
                .putExtra("actionURL", "flipboard://showSection/foo"), FLNotification.counter);

        // Sent by hand, as the system would send it when the user swipes the notification away.
        grouped.deleteIntent.send();
        idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(Shadows.shadowOf(manager).getNotification(1));

        Notification fresh = follow("Cid");
        // The text names only Cid, not a summary of several people, which shows the old group was
        // not carried over.
        assertEquals("Cid is now following you", Shadows.shadowOf(fresh).getContentText().toString());
    }
}
