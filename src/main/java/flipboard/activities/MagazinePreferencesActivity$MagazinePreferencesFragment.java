/*
 * Lets the user edit a magazine's title, description, visibility and member-invite setting, then
 * saves them to the user's data and to the server. onCreate parses the magazine from the JSON
 * argument, looks up its section, fills the preference summaries and switches, and removes rows
 * that do not apply. Title and description are changed through edit dialogs that write the
 * accepted text back into the preference summary, and save() later reads those summaries and
 * switch states into the magazine. The save request's observer hands its outcome to the UI thread,
 * cancels or closes the delayed progress dialog, and shows a toast; on success it also closes the
 * screen.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ActivityUtil;
import flipboard.util.ShareHelper;

public class MagazinePreferencesActivity$MagazinePreferencesFragment extends FLBasePreferenceFragment {
    /**
     * The singleton is used for the current user, UI-thread posting and delayed posting of the
     * progress dialog.
     */
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Set in onCreate from getActivity(); dialogs and toasts are shown through it, and the save
     * observers check it for null before touching the screen.
     */
    FlipboardActivity activity;
    /**
     * Parsed from the argument JSON; save() overwrites its fields from the preferences before
     * sending it.
     */
    Magazine magazine;
    Preference titlePreference;
    Preference descriptionPreference;
    FLSwitchPreference visibilityPreference;
    FLSwitchPreference invitePreference;
    /**
     * Looked up by the section id argument; its contributors decide whether the manage-members row
     * stays, and it is passed to sharing and cover reset.
     */
    private Section section;

    /**
     * The magazine JSON is stored only when non-null, and onCreate treats its absence as an error;
     * the section id is stored as given, even if null.
     */
    public static MagazinePreferencesActivity$MagazinePreferencesFragment newInstance(String editMagazineObject, String editMagazineSectionId) {
        Bundle args = new Bundle(2);
        if (editMagazineObject != null) {
            args.putString("edit_magazine_object", editMagazineObject);
        }

        args.putString("edit_magazine_sectionid", editMagazineSectionId);
        MagazinePreferencesActivity$MagazinePreferencesFragment fragment = new MagazinePreferencesActivity$MagazinePreferencesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Without the magazine JSON nothing can be shown: debug mode throws, and otherwise an
        // unwanted-event metric is recorded and the activity is closed.
        if (arguments != null && arguments.containsKey("edit_magazine_object")) {
            this.magazine = JsonSerializationWrapper.fromJson(arguments.getString("edit_magazine_object"), Magazine.class);
            this.section = this.flipboardManager.user.findSection(arguments.getString("edit_magazine_sectionid"));
            this.activity = (FlipboardActivity)this.getActivity();
            this.addPreferencesFromResource(R.xml.settings_magazine);
            this.titlePreference = this.findPreference("pref_key_mag_title");
            // The summaries act as the current edited values; the edit dialogs rewrite them and
            // save() reads them back.
            this.titlePreference.setSummary(this.magazine.title);
            this.descriptionPreference = this.findPreference("pref_key_mag_description");
            this.descriptionPreference.setSummary(this.magazine.description);
            this.visibilityPreference = (FLSwitchPreference)this.findPreference("pref_key_mag_discoverable");
            // A private profile forces the switch off and disables it, so save() sends
            // privateMagazine for such users; the on and off summaries are cleared so the fixed
            // private-profile summary shows in both states.
            if (FlipboardManager.instance.user.privateProfile) {
                this.visibilityPreference.setSummary(R.string.magazine_private_profile_summary);
                this.visibilityPreference.setSummaryOn(null);
                this.visibilityPreference.setSummaryOff(null);
                this.visibilityPreference.setChecked(false);
                this.visibilityPreference.setEnabled(false);
            } else {
                this.visibilityPreference.setChecked(this.magazine.isMagazineVisible());
            }

            this.invitePreference = (FLSwitchPreference)this.findPreference("pref_key_members_can_invite");
            // The invite switch is kept only for public magazines; otherwise it is removed from
            // the general category, but the field still holds it and save() reads its checked
            // state.
            if (this.magazine.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
                this.invitePreference.setChecked(this.magazine.magazineContributorsCanInviteOthers);
            } else {
                PreferenceCategory generalCategory = (PreferenceCategory)this.findPreference("pref_cat_key_general");
                Preference membersCanInvitePreference = this.findPreference("pref_key_members_can_invite");
                generalCategory.removePreference(membersCanInvitePreference);
            }

            // Manage members is removed when the section's contributor list is either null or
            // empty.
            if (this.section.contributors == null || this.section.contributors.isEmpty()) {
                PreferenceCategory generalCategory = (PreferenceCategory)this.findPreference("pref_cat_key_general");
                Preference preference = this.findPreference("pref_key_manage_members");
                generalCategory.removePreference(preference);
            }
        } else {
            if (FlipboardManager.instance.debugMode) {
                throw new IllegalArgumentException("Missing magazine object json!!");
            }

            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "missing_magazine_in_edit_magazine");
            this.getActivity().finish();
        }

    }

    /**
     * Shared setup for both edit dialogs; the listener receives the preference so that an accepted
     * edit is written into its summary.
     */
    private void showEditDialog(EditTextDialogFragment dialogFragment, Preference preference, int titleResId) {
        dialogFragment.setTitle(titleResId);
        // The listener dismisses the dialog itself once the input is valid
        dialogFragment.cancelable = false;
        dialogFragment.setPositiveText(R.string.ok_button);
        dialogFragment.setNegativeText(R.string.cancel_button);
        dialogFragment.listener = new EditDialogListener(this, dialogFragment, preference);
        dialogFragment.showIfActivityVisible(this.activity, "edit_dialog");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The actions that only launch something break out and return false, while the cover
        // reset, edit dialog and delete cases return true.
        switch(preference.getKey()) {
            case "pref_key_manage_members":
                // The same contributor check that onCreate uses to remove this row.
                if (this.section.contributors != null && !this.section.contributors.isEmpty()) {
                    ActivityUtil.openSection((Context) this.activity, this.section.tocSection.remoteid, null);
                }

                break;
            case "pref_key_invite_people":
                ShareHelper.inviteContributors(this.activity, this.section, true, UsageEvent.InviteFrom.magazine_menu);
                break;
            case "pref_key_share_link":
                ShareHelper.inviteContributors(this.activity, this.section, false, UsageEvent.InviteFrom.magazine_menu);
                break;
            case "pref_key_reset_cover":
                // No cover item is passed; the observer reacts only to success, by showing a
                // toast.
                ShareHelper.promoteToCover(this.section, null, new CoverResetObserver(this));
                return true;
            case "pref_key_mag_title":
                EditTextDialogFragment editTitleFragment = new EditTextDialogFragment();
                editTitleFragment.inputType = 663552;
                editTitleFragment.maxCharacters = 140;
                editTitleFragment.singleLine = true;
                // The dialog starts from the current summary, which is the latest accepted edit
                // and not necessarily the saved title.
                editTitleFragment.text = preference.getSummary();
                TitleValidator validator = new TitleValidator(this, "");
                editTitleFragment.validators.add(validator);
                this.showEditDialog(editTitleFragment, preference, R.string.edit_magazine_title_title);
                return true;
            case "pref_key_mag_description":
                EditTextDialogFragment editDescriptionFragment = new EditTextDialogFragment();
                editDescriptionFragment.inputType = 147456;
                editDescriptionFragment.text = preference.getSummary();
                // The description gets no validator, so an empty description is accepted here.
                editDescriptionFragment.maxLines = 8;
                this.showEditDialog(editDescriptionFragment, preference, R.string.edit_magazine_description_title);
                return true;
            case "pref_key_members_delete":
                confirmDelete(this.activity, this.magazine);
                return true;
            default:
                break;
        }
        return false;
    }

    /** Asks whether to delete the magazine; its Delete deletes it and closes the screen, Cancel only the question. */
    public static void confirmDelete(FlipboardActivity activity, Magazine magazine) {
        FLAlertDialogFragment deleteMagazineDialog = new FLAlertDialogFragment();
        deleteMagazineDialog.title = activity.getString(R.string.delete_magazine_title);
        deleteMagazineDialog.message = Format.format(activity.getString(R.string.delete_magazine_message_format), magazine.title);
        // The labels are placed opposite to the usual slots: the positive button reads Cancel and
        // the negative one reads Delete, which is why the listener deletes in onNegativeClicked.
        deleteMagazineDialog.setPositiveText(R.string.cancel_button);
        deleteMagazineDialog.setNegativeText(R.string.delete_magazine_button);
        deleteMagazineDialog.listener = new DeleteMagazineDialogListener(activity, magazine);
        deleteMagazineDialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
    }

    // Stores the edited values and sends them; the progress dialog appears only if the request takes a while
    public void save() {
        FLProgressDialogFragment progress = new FLProgressDialogFragment();
        progress.setMessage(R.string.saving_magazine_message);
        progress.listener = new ProgressDialogListener(this);
        Runnable showProgress = new ShowProgressRunnable(this, progress);
        SaveObserver observer = new SaveObserver(this, showProgress, progress);
        // Title and description are taken from the preference summaries and trimmed, so a summary
        // of "  Travel " is sent as "Travel".
        this.magazine.title = this.titlePreference.getSummary().toString().trim();
        this.magazine.description = JavaUtil.asString(this.descriptionPreference.getSummary()).trim();
        // A checked switch maps to publicMagazine and an unchecked one to privateMagazine.
        this.magazine.magazineVisibility = this.visibilityPreference.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
        this.magazine.magazineContributorsCanInviteOthers = this.invitePreference.isChecked();
        User user = this.flipboardManager.user;
        Magazine magazine = this.magazine;
        // The user's local copy is updated before the request is sent, and again when the request
        // succeeds.
        user.updateMagazine(magazine);
        (new Flap.EditMagazineRequest(user.flipboardManager, user)).send(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory, magazine.magazineContributorsCanInviteOthers, observer);
        // Posted after 500 ms; dismissProgress removes this callback, so an answer that arrives
        // earlier keeps the dialog from ever appearing.
        FlipboardManager.instance.postDelayed(500L, showProgress);
    }

    static class TitleValidator extends METValidator {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

        TitleValidator(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, String errorMessage) {
            super(errorMessage);
            this.fragment = fragment;
        }

        @Override
        public final boolean isValid(CharSequence text, boolean isEmpty) {
            // Valid only when the text is non-empty and shorter than 140 characters: 139
            // characters pass and 140 fail.
            return (!isEmpty) && (text.length() < 140);
        }
    }

    /**
     * Serves both edit dialogs and is the only path that writes accepted text into a preference
     * summary.
     */
    static class EditDialogListener extends FLDialogAdapter {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
        final EditTextDialogFragment editDialog;
        final Preference preference;

        EditDialogListener(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, EditTextDialogFragment editDialog, Preference preference) {
            this.fragment = fragment;
            this.editDialog = editDialog;
            this.preference = preference;
        }

        @Override
        public final void onDialogDismissed(DialogFragment dialogFragment) {
            AndroidUtil.hideSoftKeyboard(this.fragment.getActivity());
        }

        @Override
        public final void onNegativeClicked(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }

        @Override
        public final void onPositiveClicked(DialogFragment dialogFragment) {
            // If the dialog has no edit text, the OK click does nothing.
            FLEditText editText = editDialog.editText;
            if (editText != null) {
                // Invalid input leaves the dialog open and shakes the field instead of dismissing
                // the dialog.
                if (editText.validate()) {
                    preference.setSummary(editDialog.editText.getText().toString());
                    dialogFragment.dismiss();
                } else {
                    AndroidUtil.createShakeAnimator(editText).start();
                }
            }
        }
    }

    /**
     * Cancelling the progress dialog only dismisses it; the request is not stopped, and its
     * observer still reports the outcome.
     */
    static class ProgressDialogListener extends FLDialogAdapter {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

        ProgressDialogListener(MagazinePreferencesActivity$MagazinePreferencesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onDialogCanceled(DialogFragment dialogFragment) {
            dialogFragment.dismiss();
        }
    }

    /**
     * save() posts this with a delay; it runs only if dismissProgress has not removed it first.
     */
    static class ShowProgressRunnable implements Runnable {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
        final FLProgressDialogFragment progressDialog;

        ShowProgressRunnable(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, FLProgressDialogFragment progressDialog) {
            this.fragment = fragment;
            this.progressDialog = progressDialog;
        }

        @Override
        public void run() {
            progressDialog.show(fragment.activity.getSupportFragmentManager(), "editing_magazine");
        }
    }

    /**
     * Both outcomes are handed to the UI thread before any dialog or toast is touched.
     */
    static class SaveObserver implements Flap$TypedResultObserver<FLObject> {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;
        final Runnable showProgress;
        final FLProgressDialogFragment progressDialog;

        SaveObserver(MagazinePreferencesActivity$MagazinePreferencesFragment fragment, Runnable showProgress, FLProgressDialogFragment progressDialog) {
            this.fragment = fragment;
            this.showProgress = showProgress;
            this.progressDialog = progressDialog;
        }

        // Cancels the pending progress dialog and closes it if it is already shown
        static void dismissProgress(SaveObserver observer) {
            FlipboardManager.instance.removeCallbacks(observer.showProgress);
            // The dialog is dismissed only while the activity is resumed; otherwise it is left as
            // it is.
            if (observer.fragment.activity.resumed) {
                observer.progressDialog.dismiss();
            }
        }

        @Override
        public void notifyFailure(String message) {
            // A failure is dropped when the fragment has no activity.
            if (fragment.activity != null) {
                fragment.flipboardManager.runOnUiThread(new SaveFailureRunnable(this));
            }
        }

        @Override
        public void notifySuccess(FLObject object) {
            fragment.flipboardManager.runOnUiThread(new SaveSuccessRunnable(this));
        }

        static class SaveSuccessRunnable implements Runnable {
            final SaveObserver observer;

            SaveSuccessRunnable(SaveObserver observer) {
                this.observer = observer;
            }

            @Override
            public void run() {
                // Updates the user's copy with the saved magazine even when the screen no longer
                // has an activity.
                observer.fragment.flipboardManager.user.updateMagazine(observer.fragment.magazine);
                if (observer.fragment.activity != null) {
                    SaveObserver.dismissProgress(observer);
                    observer.fragment.activity.getToast().show(R.drawable.toast_icon_success, observer.fragment.activity.getString(R.string.magazine_saved_message));
                    // Closes the screen with the result code that the save click already set.
                    observer.fragment.activity.finish();
                } 
            }
        }

        static class SaveFailureRunnable implements Runnable {
            final SaveObserver observer;

            SaveFailureRunnable(SaveObserver observer) {
                this.observer = observer;
            }

            @Override
            public void run() {
                SaveObserver.dismissProgress(observer);
                // The screen stays open after a failure; the edits remain in the preferences and
                // save can be clicked again.
                observer.fragment.activity.getToast().show(R.drawable.toast_icon_error, observer.fragment.activity.getString(R.string.magazine_save_failed_message));
            }
        }
    }

    static class CoverResetObserver implements Flap$TypedResultObserver<FLObject> {
        final MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

        CoverResetObserver(MagazinePreferencesActivity$MagazinePreferencesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void notifyFailure(String message) {
        }

        /**
         * The answer arrives on a request thread, so the toast is posted to the UI thread.
         */
        @Override
        public void notifySuccess(FLObject object) {
            this.fragment.flipboardManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FLToast.showMessage(fragment.activity, fragment.activity.getString(R.string.magazine_saved_message));
                }
            });
        }
    }

    /**
     * Handles the delete question from the static confirmDelete, so it holds the activity directly
     * rather than a fragment.
     */
    static class DeleteMagazineDialogListener extends FLDialogAdapter {
        final FlipboardActivity activity;
        final Magazine magazine;

        DeleteMagazineDialogListener(FlipboardActivity activity, Magazine magazine) {
            this.activity = activity;
            this.magazine = magazine;
        }

        @Override
        public final void onNegativeClicked(DialogFragment dialogFragment) {
            super.onNegativeClicked(dialogFragment);
            // Deletion is requested whatever the activity's state; result 1, which differs from
            // the 0 set by the save click, and closing the screen happen only while the activity
            // is resumed.
            ShareHelper.deleteMagazine(this.magazine.magazineTarget);
            if (this.activity.resumed) {
                this.activity.setResult(1);
                this.activity.finish();
            } 
        }
    }
}
