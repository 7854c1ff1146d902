package flipboard.activities;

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
    observer.fragment.activity.getToast().show(2130837967, observer.fragment.activity.getString(2131361981));
  }
}
