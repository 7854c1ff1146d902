package flipboard.activities;

import flipboard.app.R;

class MagazinePreferencesActivity$MagazinePreferencesFragment$5$2 implements Runnable {
  final MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer;

  MagazinePreferencesActivity$MagazinePreferencesFragment$5$2(MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer) {
    this.observer = observer;
  }
  
  /**
   * On failure the screen stays open so the user can retry; only the progress dialog is closed.
   */
  @Override
  public void run() {
    MagazinePreferencesActivity$MagazinePreferencesFragment$5.dismissProgress(observer);
    observer.fragment.activity.getToast().show(R.drawable.toast_icon_error, observer.fragment.activity.getString(R.string.magazine_save_failed_message));
  }
}
