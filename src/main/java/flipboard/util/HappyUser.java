/*
 * Two values in the shared preferences decide when to ask for a rating: onItemOpened raises the
 * count and then tests isHappy, and onCrash stamps the crash time that isHappy compares against.
 * Nothing here ever resets the count.
 */
package flipboard.util;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.SectionFragment;
import flipboard.service.FlipboardManager;

/**
 * Keeps the signs of how the app goes for the user: how many items were opened and when it last
 * crashed. A user doing well is asked to rate the app: the rate-me card goes into the next
 * section update.
 */
public class HappyUser {
    static final String KEY_ITEMS_OPENED = "happy_user_items_opened";
    static final String KEY_LAST_CRASH = "happy_user_last_crash";
    /** Items opened before the user counts as doing well. */
    static final int ITEMS_FOR_HAPPY = 5;
    /** A crash in this time (a week) means the user is not doing well. */
    static final long CRASH_FREE_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    public static void onItemOpened() {
        SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
        // apply() writes to disk later, but the in-memory preferences change at once, so isHappy
        // below already sees the new count. Example: the fifth item opened makes the count 5 and
        // passes the first test.
        prefs.edit().putInt(KEY_ITEMS_OPENED, prefs.getInt(KEY_ITEMS_OPENED, 0) + 1).apply();
        if (isHappy(prefs)) {
            // This class only ever sets the flag to true and never clears it.
            SectionFragment.sharedFlag.set(true);
        }
    }

    /**
     * Doing well: enough items opened, no crash in the last week, the rate-me card not answered
     * yet ("rate_state") and not shown yet in this launch ("rate_launch", written when it shows).
     */
    static boolean isHappy(SharedPreferences prefs) {
        // With no crash recorded, the stored time defaults to 0, so the crash test passes at any
        // current time.
        return prefs.getInt(KEY_ITEMS_OPENED, 0) >= ITEMS_FOR_HAPPY
                && System.currentTimeMillis() - prefs.getLong(KEY_LAST_CRASH, 0) > CRASH_FREE_MILLIS
                && !prefs.contains("rate_state")
                && prefs.getInt("rate_launch", 0) != FlipboardApplication.getLaunchCount();
    }

    /**
     * Called from the crash handler: written at once, as the process is about to end.
     */
    public static void onCrash() {
        // commit() writes synchronously; an apply() could be lost if the process ends right after.
        FlipboardManager.instance.sharedPreferences.edit().putLong(KEY_LAST_CRASH, System.currentTimeMillis()).commit();
    }
}
