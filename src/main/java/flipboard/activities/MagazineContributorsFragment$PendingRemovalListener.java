/*
 * Runs when the user confirms a removal on the prompt snackbar: it marks the contributor as the
 * fragment's pending removal, drops it from both row lists and shows an indefinite snackbar
 * offering undo. Nothing is sent for the section here; the fragment commits the removal when that
 * snackbar is dismissed or when it resumes, and undo clears the mark and rebuilds the rows.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.service.FlipboardManager;

class MagazineContributorsFragment$PendingRemovalListener implements ActionClickListener {
	final Commentary commentary;
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$PendingRemovalListener(MagazineContributorsFragment fragment, Commentary c) {
		super();
		this.fragment = fragment;
		this.commentary = c;
	}

	@Override
	public final void onActionClicked(Snackbar snackbar) {
		// Set before the rows change, so a later commit finds this contributor.
		fragment.pendingRemoval = this.commentary;
		MagazineContributorsFragment$ContributorsAdapter adapter = fragment.adapter;
		Commentary commentary = this.commentary;
		adapter.visibleRows.remove(commentary);
		adapter.allRows.remove(commentary);
		fragment.adapter.notifyDataSetChanged();
		Snackbar builder = Snackbar.with(fragment.getActivity());
		// LENGTH_INDEFINITE keeps the undo offer up until it is dismissed.
		builder = builder.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
		builder = builder.type(SnackbarType.MULTI_LINE).text(R.string.contributor_removed_message).animation(true);
		builder = builder.textColor(FlipboardManager.instance.accentColor);
		builder = builder.actionLabel(R.string.undo_button).colorResource(R.color.text_light);
		builder = builder.actionColor(FlipboardManager.instance.accentColor);
		MagazineContributorsFragment$RestoreListener restoreListener = new MagazineContributorsFragment$RestoreListener(fragment);
		builder = builder.actionListener(restoreListener);
		MagazineContributorsFragment$RemovalDismissListener listener = new MagazineContributorsFragment$RemovalDismissListener(fragment);
		builder = builder.eventListener(listener);
		builder = builder.attachToAbsListView(fragment.contributorsListView);
		builder = builder.swipeToDismiss(false);
		SnackbarManager.show(builder);
	}
}
