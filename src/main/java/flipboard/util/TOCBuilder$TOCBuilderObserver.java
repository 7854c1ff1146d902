/*
 * Both callbacks post their work to the UI thread, so the table-of-contents request may call them
 * from any thread.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;

/**
 * Ends a sign-in once the first table of contents is built: the login is finished and the app's
 * root screen opens in place of the sign-in screen. A failure shows the error dialog.
 */
public class TOCBuilder$TOCBuilderObserver {
    final FlipboardActivity activity;

    public TOCBuilder$TOCBuilderObserver(FlipboardActivity activity) {
        this.activity = activity;
    }

    void onTOCBuilt() {
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finishLogin runs before any new screen is started.
                FlipboardManager.instance.finishLogin();
                Intent rootIntent = LaunchActivity.getRootIntent(activity);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back
                // cannot return to sign-in; finish() then ends this activity as well.
                rootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(rootIntent);
                activity.finish();
            }
        });
    }

    void onTOCBuildFailed(String message) {
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same generic error dialog appears for every failure.
                DialogHandler.showErrorDialog(activity);
            }
        });
    }
}
