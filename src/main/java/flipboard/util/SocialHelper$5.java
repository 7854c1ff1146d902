/*
 * Deferred action that attaches prepared arguments to a share dialog fragment and shows it under
 * the tag share.
 */
package flipboard.util;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ShareDialogFragment;

import rx.functions.Action0;

final class SocialHelper$5 implements Action0 {
    final FlipboardActivity context;
    final ShareDialogFragment fragment;
    final Bundle arguments;

    SocialHelper$5(ShareDialogFragment shareDialogFragment, Bundle bundle, FlipboardActivity flipboardActivity) {
        this.fragment = shareDialogFragment;
        this.arguments = bundle;
        this.context = flipboardActivity;
    }

    @Override
    public final void call() {
        // Arguments are set before show(), so they are already on the fragment when the dialog is
        // created.
        this.fragment.setArguments(this.arguments);
        this.fragment.show(this.context.getSupportFragmentManager(), "share");
    }
}
