/*
 * Reads the notification id from extra_clear_id and passes it to
 * NotificationIntentHelper.clearNotification; a missing extra gives -1, which the id check skips.
 */
package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the delete intent of a push notification: the stored group of that notification is
 * dropped, so the next message starts a new group.
 */
public class ClearNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("extra_clear_id", -1);
        if (id >= 0) {
            NotificationIntentHelper.clearNotification(context, id);
        }
    }
}
