package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Cancelling the progress dialog only closes it; the edit request keeps running.
 */
class MagazinePreferencesActivity$MagazinePreferencesFragment$3 extends FLDialogAdapter {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

  MagazinePreferencesActivity$MagazinePreferencesFragment$3(MagazinePreferencesActivity$MagazinePreferencesFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public final void onDialogCanceled(DialogFragment dialogFragment) {
    dialogFragment.dismiss();
  }
}
