/*
 * Handles the result of a contributor removal: success needs no work because the row is already
 * gone from the list. A failure shows an error toast, but only while the activity is resumed, and
 * posts a rebuild of the rows from the section to the UI thread.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class MagazineContributorsFragment$RemovalResultObserver implements Flap$TypedResultObserver {
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$RemovalResultObserver(MagazineContributorsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void notifySuccess(Object obj) {
	}

	@Override
	public void notifyFailure(String message) {
		FlipboardActivity activity = (FlipboardActivity) fragment.getActivity();
		if (activity != null && activity.resumed) {
			FLToast.showError(activity, activity.getString(R.string.generic_error_message));
		}
		FlipboardManager.instance.runOnUiThread(new MagazineContributorsFragment$RemovalResultObserver$Refresh(this));
	}
}
