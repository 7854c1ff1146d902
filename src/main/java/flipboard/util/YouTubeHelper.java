/*
 * Tells whether the YouTube app's package is installed; VideoUtil checks it before picking the
 * YouTube player.
 */
package flipboard.util;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.AndroidUtil;

/**
 * The in-app YouTube player needs the YouTube app on the device.
 */
public class YouTubeHelper {
    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean isAvailable() {
        return AndroidUtil.isPackageInstalled(FlipboardApplication.instance, YOUTUBE_PACKAGE);
    }
}
