/*
 * Undo for a pending removal: clearing pendingRemoval stops the later commit, and rebuilding from
 * the section brings back the row, which had only been dropped from the adapter's lists.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

class MagazineContributorsFragment$RestoreListener implements ActionClickListener {
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$RestoreListener(MagazineContributorsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onActionClicked(Snackbar snackbar) {
		fragment.pendingRemoval = null;
		fragment.adapter.setSection(fragment.section);
		fragment.adapter.notifyDataSetChanged();
	}
}
