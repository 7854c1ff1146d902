/*
 * Builds a single push notification. The static newBuilder sets the shared parts (app icon and
 * label, message text, time, tap intent with the pinned item id) and is reused by the picture and
 * inbox variants. createNotificationContent adds the image as large icon and the title as
 * expandable text. Building blocks for up to three seconds while the image downloads.
 */
package flipboard.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.io.BitmapManager;

/**
 * A single push message shown as expandable text, with the sender's small image as the icon.
 */
public class BigTextStyleNotification extends FLNotification {
    final String title;
    final String actionURL;
    final String imageURL;
    final long dateSent;
    final String pinnedItemId;
    final Bundle data;

    public BigTextStyleNotification(int notificationId, String title, String actionURL, String imageURL, long dateSent, String pinnedItemId, Bundle data) {
        super(notificationId);
        this.title = title;
        this.actionURL = actionURL;
        this.imageURL = imageURL;
        this.dateSent = dateSent;
        this.pinnedItemId = pinnedItemId;
        this.data = data;
    }

    /**
     * Zero or negative means now. Anything under 100000000000 is taken as seconds and scaled, so
     * 1500000000 becomes 1500000000000 ms. Larger values are already milliseconds.
     */
    static long toMillis(long dateSent) {
        // the server sends seconds
        return dateSent <= 0 ? System.currentTimeMillis() : dateSent < 100000000000L ? dateSent * 1000 : dateSent;
    }

    static NotificationCompat.Builder newBuilder(Context context, int notificationId, String title, String actionURL, long dateSent, String pinnedItemId, Bundle data) {
        // Copies the bundle so that adding pinned_item_id never changes the caller's data; null
        // data starts empty.
        Bundle extras = data == null ? new Bundle() : new Bundle(data);
        if (pinnedItemId != null) {
            extras.putString("pinned_item_id", pinnedItemId);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon);
        // The content title is the app's label, so the message itself goes into the content text
        // and ticker.
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        builder.setContentText(title);
        builder.setTicker(title);
        builder.setWhen(toMillis(dateSent));
        // Auto cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        // The notification id doubles as the request code, so each id keeps its own pending
        // intent.
        builder.setContentIntent(createContentIntent(context, notificationId, actionURL, extras));
        return builder;
    }

    @Override
    protected Notification createNotificationContent(Context context) {
        NotificationCompat.Builder builder = newBuilder(context, notificationId, title, actionURL, dateSent, pinnedItemId, data);
        NotificationThumb thumb = new NotificationThumb(imageURL);
        // If the image isn't ready within three seconds, the notification is built without a large
        // icon.
        if (thumb.waitForThumb(3000L)) {
            BitmapManager.Handle handle = thumb.loadHandle();
            if (handle != null) {
                builder.setLargeIcon(handle.getBitmap());
            }
        }
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        return builder.build();
    }
}
