package flipboard.activities;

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
  
  @Override
  public void notifySuccess(FLObject object) {
    Log log = ShareHelper.log;
    (new Object[1])[0] = object;
    FLToast.showMessage(this.fragment.activity, this.fragment.activity.getString(2131361976));
  }
}
