/*
 * Wraps another notification, delegating content building to it, and adds expiry. show skips
 * messages that have expired, shows live ones, then sets an alarm that broadcasts the notification
 * id to ClearNotificationReceiver at the expiry time.
 */
package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * A notification that goes away at a given time: it is not shown once that time has passed, and
 * it is removed then (with its stored group) through ClearNotificationReceiver.
 */
public class ExpireNotification extends FLNotification {
    final FLNotification notification;
    /** Expiry time from the server, in seconds. */
    final long expireAt;

    public ExpireNotification(FLNotification notification, long expireAt) {
        super(notification.notificationId);
        this.notification = notification;
        this.expireAt = expireAt;
    }

    @Override
    protected Notification createNotificationContent(Context context) {
        return notification.createNotificationContent(context);
    }

    @Override
    public void show(Context context) {
        // expireAt uses the same seconds-or-milliseconds rule as sent dates, so zero or a negative
        // value maps to now and the notification is never shown.
        long expireMillis = BigTextStyleNotification.toMillis(expireAt);
        if (expireMillis <= System.currentTimeMillis()) {
            return;
        }
        super.show(context);
        Intent intent = new Intent(context, ClearNotificationReceiver.class);
        intent.putExtra("extra_clear_id", notificationId);
        // The request code is the notification id, so a later expiring notification with the same
        // id replaces this alarm.
        PendingIntent clear = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; the alarm fires at or after the expiry once the device is
        // awake.
        alarms.set(AlarmManager.RTC, expireMillis, clear);
    }
}
