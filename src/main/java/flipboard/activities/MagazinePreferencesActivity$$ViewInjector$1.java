package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MagazinePreferencesActivity$$ViewInjector$1 extends DebouncingOnClickListener {
  final MagazinePreferencesActivity$$ViewInjector injector;
  final MagazinePreferencesActivity activity;

  MagazinePreferencesActivity$$ViewInjector$1(MagazinePreferencesActivity$$ViewInjector injector, MagazinePreferencesActivity activity) {
    this.injector = injector;
    this.activity = activity;
  }
  
  /**
   * Clears the result before saving, so a caller sees 0 unless the delete path later sets 1.
   */
  @Override
  public final void doClick(View view) {
    MagazinePreferencesActivity activity = this.activity;
    activity.setResult(0);
    activity.fragment.save();
  }
}
