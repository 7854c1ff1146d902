/*
 * Base of the app's notifications. Subclasses build the Notification in createNotificationContent,
 * and show posts it under notificationId after attaching deleteIntent if one is set. The id is
 * both the system notification id and the pending intent request code, so reusing an id replaces
 * the earlier notification and its tap intent. The static helpers cancel a posted notification and
 * build the tap intent that subclasses attach.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A system notification of the app. Grouped push types use fixed ids (1 followers, 2 shared with
 * you, 3 audio player, 5 other groups); single messages take ids from {@link #counter}.
 */
public abstract class FLNotification {
    /** Next id for a notification that is not grouped. */
    public static int counter = 100;

    public final int notificationId;
    /** Sent when the user swipes the notification away. */
    public PendingIntent deleteIntent;

    protected FLNotification(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * May return null to skip showing. It may block, since subclasses wait for an image download.
     */
    protected abstract Notification createNotificationContent(Context context);

    /**
     * Shows the notification, replacing one with the same id.
     */
    public void show(Context context) {
        Notification notification = createNotificationContent(context);
        if (notification == null) {
            return;
        }
        // deleteIntent must be set before show; it overrides any delete intent the subclass built.
        if (deleteIntent != null) {
            notification.deleteIntent = deleteIntent;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }

    /**
     * Removes the notification with this id.
     */
    public static void cancel2(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * The intent a tap sends: it opens the message's url in the app, with the usage data as
     * extras.
     */
    protected static PendingIntent createContentIntent(Context context, int notificationId, String actionURL, Bundle data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (actionURL != null) {
            intent.setData(Uri.parse(actionURL));
        }
        // Limiting the intent to the app's package keeps the view intent inside the app even if
        // other apps handle the url.
        intent.setPackage(context.getPackageName());
        // A new task is needed because the intent is started from a notification, outside any
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_notification_id", notificationId);
        if (data != null) {
            // Extras from data are added after the id, so a key extra_notification_id in data
            // would replace it.
            intent.putExtras(data);
        }
        // FLAG_UPDATE_CURRENT swaps in the new url and extras when a pending intent with the same
        // id already exists.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
