/*
 * Builds a grouped notification from the shared BigTextStyleNotification.newBuilder. It then sets
 * the count to the number of lines, adds an optional large icon from imageURL, and applies an
 * inbox style that lists each line under the title. The caller supplies the summary title and the
 * lines; nothing here merges messages.
 */
package flipboard.notifications;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import flipboard.io.BitmapManager;

/**
 * A group of push messages of one type: the title sums them up and the expanded view lists one
 * line per message.
 */
public class InboxStyleNotification extends FLNotification {
    final String actionURL;
    final String imageURL;
    final String title;
    final String[] lines;
    final Bundle data;

    public InboxStyleNotification(int notificationId, String actionURL, String imageURL, String title, String[] lines, Bundle data) {
        super(notificationId);
        this.actionURL = actionURL;
        this.imageURL = imageURL;
        this.title = title;
        this.lines = lines;
        this.data = data;
    }

    /**
     * Without an image url, no download is started.
     */
    public InboxStyleNotification(int notificationId, String actionURL, String title, String[] lines, Bundle data) {
        this(notificationId, actionURL, null, title, lines, data);
    }

    @Override
    protected Notification createNotificationContent(Context context) {
        // Passing 0 as the date makes the shown time the build time, and no pinned item id is
        // added.
        NotificationCompat.Builder builder = BigTextStyleNotification.newBuilder(context, notificationId, title, actionURL, 0, null, data);
        // lines must not be null; for example, three lines show the number 3.
        builder.setNumber(lines.length);
        if (imageURL != null) {
            NotificationThumb thumb = new NotificationThumb(imageURL);
            BitmapManager.Handle handle = thumb.waitForThumb(3000L) ? thumb.loadHandle() : null;
            if (handle != null) {
                builder.setLargeIcon(handle.getBitmap());
            }
        }
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(title);
        // Every line is added; how many fit on screen is up to the system.
        for (String line : lines) {
            style.addLine(line);
        }
        builder.setStyle(style);
        return builder.build();
    }
}
