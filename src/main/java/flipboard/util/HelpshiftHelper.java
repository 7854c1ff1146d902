/*
 * Help is sent to a page from the config through FlipboardUtil.openUrl; device registration does
 * nothing, and notifications are only recognized, never shown.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

/**
 * In-app help. The hosted help desk is not part of this build: help opens the help pages named in
 * the config, there is no device to register, and pushes from the help desk are dropped.
 */
public class HelpshiftHelper {

    public static void showHelp(Activity activity, UsageEvent.SocialActionNavFrom navFrom) {
        showHelp(activity, navFrom.name());
    }

    public static void showHelp(Activity activity, String navFrom) {
        String url = FlipboardManager.instance.getConfigSetting().AccountHelpURLString;
        // When the config has no help URL, the call does nothing and shows no message.
        if (url != null) {
            FlipboardUtil.openUrl(activity, FlipboardManager.instance.resolveUrl(url));
        }
    }

    public static void registerDevice(Context context) {
        // no help desk to register the push token with
    }

    /**
     * True (consumed) for a push sent by the help desk, which carries origin "helpshift".
     */
    public static boolean handleNotification(Context context, Intent intent) {
        // Comparing from the constant gives false, not an exception, when the "origin" extra is
        // missing.
        return "helpshift".equals(intent.getStringExtra("origin"));
    }
}
