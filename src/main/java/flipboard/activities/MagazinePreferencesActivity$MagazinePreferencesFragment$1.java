package flipboard.activities;

import com.rengwuxian.materialedittext.validation.METValidator;

class MagazinePreferencesActivity$MagazinePreferencesFragment$1 extends METValidator {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

  MagazinePreferencesActivity$MagazinePreferencesFragment$1(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, String errorMessage) {
    super(errorMessage);
    this.fragment = fragment;
  }
  
  /**
   * A title is accepted only when it is non-empty and at most 139 characters long; 140 characters
   * fails.
   */
  @Override
  public final boolean isValid(CharSequence text, boolean isEmpty) {
    return (!isEmpty) && (text.length() < 140);
  }
}
