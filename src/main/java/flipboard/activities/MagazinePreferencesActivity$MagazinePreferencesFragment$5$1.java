package flipboard.activities;

import flipboard.app.R;

class MagazinePreferencesActivity$MagazinePreferencesFragment$5$1 implements Runnable {
  final MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer;

  MagazinePreferencesActivity$MagazinePreferencesFragment$5$1(MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer) {
    this.observer = observer;
  }
  
  /**
   * Stores the server-accepted magazine locally, then closes the screen only while the fragment
   * still has its activity.
   */
  @Override
  public void run() {
    observer.fragment.flipboardManager.user.updateMagazine(observer.fragment.magazine);
    if (observer.fragment.activity != null) {
      MagazinePreferencesActivity$MagazinePreferencesFragment$5.dismissProgress(observer);
      observer.fragment.activity.getToast().show(R.drawable.toast_icon_success, observer.fragment.activity.getString(R.string.magazine_saved_message));
      observer.fragment.activity.finish();
    } 
  }
}
