/*
 * Dialog fragment that hosts an FLProgressDialog built from the inherited message, optionally
 * showing a close button that cancels it.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class FLProgressDialogFragment extends FLDialogFragment {

    public boolean showCloseButton;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final FLProgressDialog dialog = new FLProgressDialog(getActivity(), message);
        if (showCloseButton) {
            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling rather than dismissing sends the event through the fragment's
                    // onCancel, so the listener hears a cancel before the dismiss.
                    dialog.cancel();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
