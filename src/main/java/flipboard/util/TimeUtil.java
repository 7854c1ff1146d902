/*
 * Thin wrappers over java.text.DateFormat and DateUtils, plus a hand-built duration format. All of
 * them use the current time or the default locale, except formatDuration, which always formats
 * with the US locale.
 */
package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display.
 */
public class TimeUtil {

    /** The time of day of the moment, with seconds, such as "3:04:05 PM". */
    public static String formatTime(Context context, long timeMillis) {
        // MEDIUM includes seconds, and the pattern follows the default locale.
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
    }

    /** How long ago the moment was, such as "5 min. ago" or "2 days ago". */
    public static CharSequence formatRelativeTime(Context context, long timeMillis) {
        // Minute resolution with the abbreviated form: times less than a minute away are still
        // given in minutes.
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /** The day of the moment relative to today, such as "Today", "Yesterday" or "3 days ago". */
    public static CharSequence formatRelativeDate(Context context, long timeMillis) {
        // Day resolution, so any time earlier today is shown as today.
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
    }

    /** A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int durationMillis) {
        // Only whole seconds count, and leftover milliseconds are dropped. Example: 3,725,000 ms
        // is 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "1:02:05"; 65,000
        // ms gives "01:05".
        int seconds = durationMillis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
