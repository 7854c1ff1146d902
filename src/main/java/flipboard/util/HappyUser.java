package flipboard.util;

import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;

/**
 * Keeps the signs of how the app goes for the user: how many items were opened and when it last
 * crashed.
 */
public class HappyUser {
    static final String KEY_ITEMS_OPENED = "happy_user_items_opened";
    static final String KEY_LAST_CRASH = "happy_user_last_crash";

    public static void onItemOpened() {
        SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
        prefs.edit().putInt(KEY_ITEMS_OPENED, prefs.getInt(KEY_ITEMS_OPENED, 0) + 1).apply();
    }

    /**
     * Called from the crash handler: written at once, as the process is about to end.
     */
    public static void onCrash() {
        FlipboardManager.instance.sharedPreferences.edit().putLong(KEY_LAST_CRASH, System.currentTimeMillis()).commit();
    }
}
