package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ShareHelper;

class MagazinePreferencesActivity$MagazinePreferencesFragment$7 extends FLDialogAdapter {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

  MagazinePreferencesActivity$MagazinePreferencesFragment$7(MagazinePreferencesActivity$MagazinePreferencesFragment fragment) {
    this.fragment = fragment;
  }
  
  /**
   * In this dialog the negative button is the delete action, because the positive button carries
   * the cancel label.
   */
  @Override
  public final void onNegativeClicked(DialogFragment dialogFragment) {
    super.onNegativeClicked(dialogFragment);
    ShareHelper.deleteMagazine(this.fragment.magazine.magazineTarget);
    // Result 1 tells the caller that the magazine was deleted; while paused, the delete is still
    // sent but the screen stays open.
    if (this.fragment.activity.resumed) {
      this.fragment.activity.setResult(1);
      this.fragment.activity.finish();
    } 
  }
}
