/*
 * Full-screen cancelable dialog with a message, an indeterminate spinner and a close button that
 * callers may reveal. show is posted to the UI thread and then adjusts the window attributes from
 * the offset and gravity fields, where -1 means the field is unset.
 */
package flipboard.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ColorFilterUtil;

public class FLProgressDialog extends Dialog {
    /**
     * Package-visible so FLProgressDialogFragment can make it visible and attach a click handler.
     */
    final ImageButton closeButton;
    private final TextView messageView;
    /**
     * Set these before show. A value of -1 marks the field as unset.
     */
    protected int yOffset = -1;
    protected int xOffset = -1;
    protected int gravity = -1;

    public FLProgressDialog(Activity activity, String message) {
        super(activity, R.style.FullScreenDialog);
        setContentView(R.layout.view_progress_spinner);
        messageView = (TextView) findViewById(R.id.message);

        setMessage(message);

        closeButton = (ImageButton) findViewById(R.id.close_button);
        if (Build.VERSION.SDK_INT >= 21) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.file_transfer_progress);
            // The white tint on the spinner is applied only on API 21 and later.
            progressBar.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
        }
        setCancelable(true);
    }

    public FLProgressDialog(Activity activity, int messageId) {
        this(activity, activity.getResources().getString(messageId));
    }

    public final void setMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void show() {
        // Posting through the manager lets show be called from any thread. The window is
        // positioned only after super.show has created it.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If showing throws either of the two caught exception types, the call ends with
                // no dialog and no report.
                try {
                    FLProgressDialog.super.show();

                    // adjust y offset
                    android.view.WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                    if (yOffset == -1) {
                        // With yOffset unset, y becomes minus a quarter of the display height; for
                        // example, a 1920-pixel-tall display gives y = -480.
                        windowParams.y = -((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 4;
                    }
                    if (xOffset != -1) {
                        windowParams.x = xOffset;
                    }
                    if (gravity != -1) {
                        windowParams.gravity = gravity;
                    }
                    getWindow().setAttributes(windowParams);
                } catch (IllegalStateException | WindowManager.BadTokenException ise) {
                }
            }
        });
    }
}
