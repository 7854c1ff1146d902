package flipboard.activities;

import com.nispok.snackbar.listeners.EventListener;

/**
 * On snackbar dismissal, sends any removal the user did not undo.
 */
class MagazineContributorsFragment$RemovalDismissListener implements EventListener {
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$RemovalDismissListener(MagazineContributorsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void a() {
		fragment.commitPendingRemoval();
	}
}
