package flipboard.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigHints$Hint;

/**
 * Alert-hint callbacks: the positive button opens the hint's url, and dismissal records the hint
 * as shown.
 */
class HintManager$1 extends FLDialogAdapter {
    final HintManager manager;
    final ConfigHints$Hint hint;
    final View view;
    final HintManager$HintListener listener;

    HintManager$1(HintManager manager, ConfigHints$Hint hint, View view, HintManager$HintListener listener) {
        this.manager = manager;
        this.hint = hint;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onPositiveClicked(DialogFragment fragment) {
        super.onPositiveClicked(fragment);
        Bundle extras = new Bundle();
        extras.putString("source", "hintDialog");
        // Opens the url in the app first; only when the app does not handle it is a generic view
        // intent started.
        if (hint.url != null && !FlipboardUrlHandler.handleUrl(view.getContext(), Uri.parse(hint.url), extras, null)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hint.url));
            view.getContext().startActivity(intent);
        }
    }

    @Override
    public final void onDialogDismissed(DialogFragment fragment) {
        super.onDialogDismissed(fragment);
        // Runs on any dismissal, including after the positive button, so the hint counts as shown
        // and the pending claim is cleared.
        manager.recordHintShown(hint, true, listener);
    }
}
