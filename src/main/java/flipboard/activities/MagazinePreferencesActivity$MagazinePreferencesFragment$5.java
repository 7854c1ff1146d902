package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.service.Flap$TypedResultObserver;

class MagazinePreferencesActivity$MagazinePreferencesFragment$5 implements Flap$TypedResultObserver<FLObject> {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
  final Runnable showProgress;
  final FLProgressDialogFragment progressDialog;

  MagazinePreferencesActivity$MagazinePreferencesFragment$5(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, Runnable showProgress, FLProgressDialogFragment progressDialog) {
    this.fragment = fragment;
    this.showProgress = showProgress;
    this.progressDialog = progressDialog;
  }

  // Cancels the pending progress dialog and closes it if it is already shown
  static void dismissProgress(MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer) {
    FlipboardManager.instance.removeCallbacks(observer.showProgress);
    // Closing a dialog while the activity is paused could hit the fragment state-loss error, so
    // the dialog is only closed while resumed.
    if (observer.fragment.activity.resumed) {
      observer.progressDialog.dismiss();
    }
  }
  
  /**
   * Failure and success both post to the UI thread, because they can arrive on a network thread.
   */
  @Override
  public void notifyFailure(String message) {
    Log log = FlipboardActivity.activitiesLog;
    (new Object[1])[0] = message;
    if (fragment.activity != null) {
      fragment.flipboardManager.runOnUiThread(new MagazinePreferencesActivity$MagazinePreferencesFragment$5$2(this));
    }
  }
  
  /**
   * Unlike the failure path, this posts even when the activity is gone; the runnable checks it
   * again.
   */
  @Override
  public void notifySuccess(FLObject object) {
    Log log = FlipboardActivity.activitiesLog;
    (new Object[1])[0] = object;
    fragment.flipboardManager.runOnUiThread(new MagazinePreferencesActivity$MagazinePreferencesFragment$5$1(this));
  }
}
