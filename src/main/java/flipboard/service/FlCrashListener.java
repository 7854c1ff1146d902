/*
 * Gives the crash manager the signed-in user's uid, a four-line description built from
 * FlipboardManager.crashInfo, and automatic upload; with no manager, both lookups return null.
 */
package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Crash report settings of the app: reports name the user and, unless a subclass describes the
 * problem itself, what the user was looking at.
 */
public class FlCrashListener extends CrashManagerListener {

    @Override
    public String getUserID() {
        FlipboardManager manager = FlipboardManager.instance;
        return manager == null || manager.user == null ? null : manager.user.uid;
    }

    @Override
    public String getDescription() {
        FlipboardManager manager = FlipboardManager.instance;
        if (manager == null) {
            return null;
        }
        FlipboardManager$CrashInfo info = manager.crashInfo;
        // Example: "section: s1\nitem: i2\nurl: ...\nscreen: ..."; a field that is null prints as
        // "null".
        return "section: " + info.lastSectionId + "\nitem: " + info.lastItemId + "\nurl: " + info.lastItemSourceUrl + "\nscreen: " + info.lastEnteredScreen;
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
