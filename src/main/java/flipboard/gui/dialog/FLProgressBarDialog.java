/*
 * Full-screen cancelable dialog that shows a message above a determinate, white-tinted progress
 * bar; the caller pushes progress into it as a percentage.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.util.ColorFilterUtil;

public class FLProgressBarDialog extends Dialog {
    private final ProgressBar progressBar;

    public FLProgressBarDialog(Context context, String message) {
        super(context, R.style.FullScreenDialog);
        setContentView(R.layout.view_progress_bar_spinner);
        ((TextView) findViewById(R.id.message)).setText(message);
        progressBar = (ProgressBar) findViewById(R.id.file_transfer_progress);
        // The range is 0 to 100, so setProgress expects a percentage; for example, 512 of 1024
        // bytes sent maps to 50.
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.getProgressDrawable().setColorFilter(ColorFilterUtil.getColorFilter(Color.WHITE));
        setCancelable(true);
    }

    public final void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
