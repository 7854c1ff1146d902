package flipboard.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.io.BitmapManager;

/**
 * A single push message with a large picture shown when expanded.
 */
public class BigPictureStyleNotification extends FLNotification {
    final String title;
    final String actionURL;
    final String imageURL;
    final long dateSent;
    final String pinnedItemId;
    final Bundle data;

    public BigPictureStyleNotification(int notificationId, String title, String actionURL, String imageURL, long dateSent, String pinnedItemId, Bundle data) {
        super(notificationId);
        this.title = title;
        this.actionURL = actionURL;
        this.imageURL = imageURL;
        this.dateSent = dateSent;
        this.pinnedItemId = pinnedItemId;
        this.data = data;
    }

    @Override
    protected Notification createNotificationContent(Context context) {
        NotificationCompat.Builder builder = BigTextStyleNotification.newBuilder(context, notificationId, title, actionURL, dateSent, pinnedItemId, data);
        NotificationThumb thumb = new NotificationThumb(imageURL);
        BitmapManager.Handle handle = thumb.waitForThumb(3000L) ? thumb.loadHandle() : null;
        if (handle != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(handle.getBitmap()).setSummaryText(title));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        }
        return builder.build();
    }
}
