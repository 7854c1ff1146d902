package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialogFragment;

/**
 * Posted after a delay by save(), and removed again if the request finishes first.
 */
class MagazinePreferencesActivity$MagazinePreferencesFragment$4 implements Runnable {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
  final FLProgressDialogFragment progressDialog;

  MagazinePreferencesActivity$MagazinePreferencesFragment$4(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, FLProgressDialogFragment progressDialog) {
    this.fragment = fragment;
    this.progressDialog = progressDialog;
  }
  
  @Override
  public void run() {
    progressDialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
  }
}
