/*
 * Dialog adapter that runs the Runnable stored at the chosen row's index.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

import java.util.ArrayList;

final class SocialHelper$32 extends FLDialogAdapter {
    final ArrayList actions;

    SocialHelper$32(ArrayList arrayList) {
        this.actions = arrayList;
    }

    @Override
    public final void onItemSelected(DialogFragment dialogFragment, int i) {
        // The base handling runs before the action; the element at i must be a Runnable or the
        // cast fails.
        super.onItemSelected(dialogFragment, i);
        ((Runnable) this.actions.get(i)).run();
    }
}
