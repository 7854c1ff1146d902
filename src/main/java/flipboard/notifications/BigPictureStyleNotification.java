/*
 * Builds a push notification that puts the downloaded image itself into the expanded view instead
 * of using it as the large icon. It reuses the parent's builder setup and keeps the parent's
 * fields and constructor unchanged.
 */
package flipboard.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.io.BitmapManager;

/**
 * A single push message with a large picture shown when expanded.
 */
public class BigPictureStyleNotification extends BigTextStyleNotification {

    public BigPictureStyleNotification(int notificationId, String title, String actionURL, String imageURL, long dateSent, String pinnedItemId, Bundle data) {
        super(notificationId, title, actionURL, imageURL, dateSent, pinnedItemId, data);
    }

    @Override
    protected Notification createNotificationContent(Context context) {
        NotificationCompat.Builder builder = newBuilder(context, notificationId, title, actionURL, dateSent, pinnedItemId, data);
        NotificationThumb thumb = new NotificationThumb(imageURL);
        // Waits up to three seconds for the image; on timeout or failure handle stays null and the
        // expanded view falls back to the title as big text, so the notification is still shown.
        BitmapManager.Handle handle = thumb.waitForThumb(3000L) ? thumb.loadHandle() : null;
        if (handle != null) {
            // The title doubles as the summary line under the picture.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(handle.getBitmap()).setSummaryText(title));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        }
        return builder.build();
    }
}
