package flipboard.activities;

import android.preference.Preference;
import android.support.v4.app.DialogFragment;

import flipboard.gui.FLEditText;
import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.toolbox.AndroidUtil;

/**
 * Dialog listener for title and description edits; it only updates the preference summary, and
 * nothing is sent until save().
 */
class MagazinePreferencesActivity$MagazinePreferencesFragment$2 extends FLDialogAdapter {
  final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
  final EditTextDialogFragment editDialog;
  final Preference preference;

  MagazinePreferencesActivity$MagazinePreferencesFragment$2(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, EditTextDialogFragment editDialog, Preference preference) {
    this.fragment = fragment;
    this.editDialog = editDialog;
    this.preference = preference;
  }
  
  /**
   * Hides the keyboard on every dismissal, so it does not stay open over the settings list.
   */
  @Override
  public final void onDialogDismissed(DialogFragment dialogFragment) {
    AndroidUtil.hideSoftKeyboard(this.fragment.getActivity());
  }
  
  @Override
  public final void onNegativeClicked(DialogFragment dialogFragment) {
    dialogFragment.dismiss();
  }
  
  /**
   * The dialog stays open on invalid input, because auto-dismiss is off, and it shakes the field
   * instead; a missing edit text does nothing.
   */
  @Override
  public final void onPositiveClicked(DialogFragment dialogFragment) {
    FLEditText editText = editDialog.editText;
    if (editText != null) {
      if (editText.validate()) {
        preference.setSummary(editDialog.editText.getText().toString());
        dialogFragment.dismiss();
      } else {
        AndroidUtil.createShakeAnimator(editText).start();
      }
    }
  }
}
