/*
 * Dialog adapter that passes a chosen list row to the click listener at the same index in actions.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.List;

final class SocialHelper$28 extends FLDialogAdapter {
    final List actions;

    SocialHelper$28(List list) {
        this.actions = list;
    }

    /**
     * Index i must lie within actions, and each element must be a DialogInterface.OnClickListener,
     * or the get or the cast fails.
     */
    @Override
    public final void onItemSelected(DialogFragment dialogFragment, int i) {
        ((DialogInterface.OnClickListener) this.actions.get(i)).onClick(dialogFragment.getDialog(), i);
    }
}
