package flipboard.gui.dialog;

import android.os.Bundle;
import android.view.WindowManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Flipboard-styled alert dialog.
 */
public class FLAlertDialog extends MaterialDialog {
    public static GravityEnum getGravity() {
        return GravityEnum.CENTER;
    }

    protected FLAlertDialog(FLAlertDialog$MaterialDialogBuilder builder) {
        super(builder);
    }

    /**
     * Routes message updates through setContent(), so callers can change the text after the dialog exists.
     */
    @Override
    public final void setMessage(CharSequence message) {
        setContent(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setCancelable(true) runs after super.onCreate, so it overrides any cancelable value set
        // through the builder.
        super.onCreate(savedInstanceState);

        // Flipboard dialogs are always dismissable
        setCancelable(true);

        // Make the window focusable and let it use the input method.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

}
