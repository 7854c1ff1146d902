package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Magazine;
import flipboard.util.ShareHelper;

class MagazinePreferencesActivity$MagazinePreferencesFragment$7 extends FLDialogAdapter {
  final FlipboardActivity activity;
  final Magazine magazine;

  MagazinePreferencesActivity$MagazinePreferencesFragment$7(FlipboardActivity activity, Magazine magazine) {
    this.activity = activity;
    this.magazine = magazine;
  }
  
  /**
   * In this dialog the negative button is the delete action, because the positive button carries
   * the cancel label.
   */
  @Override
  public final void onNegativeClicked(DialogFragment dialogFragment) {
    super.onNegativeClicked(dialogFragment);
    ShareHelper.deleteMagazine(this.magazine.magazineTarget);
    // Result 1 tells the caller that the magazine was deleted; while paused, the delete is still
    // sent but the screen stays open.
    if (this.activity.resumed) {
      this.activity.setResult(1);
      this.activity.finish();
    } 
  }
}
