/*
 * Listens for a dialog's dismissal. On dismissal it refreshes the current user and clears the
 * fragment's refresh-pending and reload-requested flags.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SectionFragment$52 extends FLDialogAdapter {
    final SectionFragment fragment;

    SectionFragment$52(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onDialogDismissed(DialogFragment dialogFragment) {
        fragment.flipboardManager.refreshUser(fragment.flipboardManager.user);
        SectionFragment.clearRefreshPending(fragment);
        SectionFragment.clearReloadRequested(fragment);
    }
}
