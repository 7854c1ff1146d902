/*
 * Commits the pending contributor removal once the undo snackbar is dismissed, ignoring the other
 * snackbar events. If undo already cleared pendingRemoval, the commit finds nothing and does
 * nothing.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.EventListener;

class MagazineContributorsFragment$RemovalDismissListener implements EventListener {
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$RemovalDismissListener(MagazineContributorsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onDismissed(Snackbar snackbar) {
		fragment.commitPendingRemoval();
	}

	@Override
	public final void onShow(Snackbar snackbar) {
	}

	@Override
	public final void onShowByReplace(Snackbar snackbar) {
	}

	@Override
	public final void onShown(Snackbar snackbar) {
	}

	@Override
	public final void onDismiss(Snackbar snackbar) {
	}

	@Override
	public final void onDismissByReplace(Snackbar snackbar) {
	}
}
