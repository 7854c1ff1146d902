/*
 * Receives the result of removing a contributor. On success it refreshes the user, then either
 * fetches an update for the section, if the magazine is still visible, or closes the resumed
 * activity from the main thread. On failure it shows a generic error toast from the main thread.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Callback;

class SectionFragment$53$1 implements Flap$TypedResultObserver {
    final SectionFragment$53 owner;

    SectionFragment$53$1(SectionFragment$53 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void notifySuccess(Object result) {
        // The user is refreshed first, whichever branch follows.
        FlipboardManager.instance.user.refresh(false);
        if (this.owner.magazine.isMagazineVisible()) {
            this.owner.fragment.section.fetchUpdate(true, (Callback) null, (Bundle) null);
        } else {
            FlipboardActivity activity;
            // If the fragment has no activity, or the activity is paused, nothing is closed and
            // the success simply ends.
            if ((activity = SectionFragment.getFlipboardActivity(owner.fragment)) != null && activity.resumed) {
                FlipboardManager.instance.postToMainThread(new SectionFragment$53$1$1(this, activity));
            }
        }

    }

    @Override
    public void notifyFailure(String message) {
        final FlipboardActivity activity;
        // The failure toast is skipped when the activity has gone or is paused; the answer comes
        // on a request thread, so the toast is posted to the main thread.
        if ((activity = SectionFragment.getFlipboardActivity(owner.fragment)) != null && activity.resumed) {
            FlipboardManager.instance.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    FLToast.showError(activity, activity.getString(R.string.generic_error_message));
                }
            });
        }
    }
}
