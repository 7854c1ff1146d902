/*
 * Routes a list-dialog selection to the listener at the same position in actions, so the entries
 * and the actions must stay in the same order; an index past the end throws
 * IndexOutOfBoundsException.
 */
package flipboard.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.List;

final class SocialHelper$24 extends FLDialogAdapter {
    final List actions;

    SocialHelper$24(List list) {
        this.actions = list;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int which) {
        ((DialogInterface.OnClickListener) this.actions.get(which)).onClick(dialog.getDialog(), which);
    }
}
