package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.util.Log;
import flipboard.util.ShareHelper;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Result of resetting the cover; only a success shows a toast, and a failure is dropped silently.
 */
class MagazinePreferencesActivity$MagazinePreferencesFragment$6 implements Flap$TypedResultObserver<FLObject> {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

  MagazinePreferencesActivity$MagazinePreferencesFragment$6(MagazinePreferencesActivity$MagazinePreferencesFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void notifyFailure(String message) {
    Log log = ShareHelper.log;
    (new Object[1])[0] = message;
  }
  
  /**
   * The answer arrives on a request thread, so the toast is posted to the UI thread.
   */
  @Override
  public void notifySuccess(FLObject object) {
    Log log = ShareHelper.log;
    (new Object[1])[0] = object;
    this.fragment.flipboardManager.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        FLToast.showMessage(fragment.activity, fragment.activity.getString(R.string.magazine_saved_message));
      }
    });
  }
}
