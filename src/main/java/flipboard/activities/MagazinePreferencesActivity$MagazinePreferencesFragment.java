package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import flipboard.app.R;
import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLSwitchPreference;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ActivityUtil;
import flipboard.util.ShareHelper;

public class MagazinePreferencesActivity$MagazinePreferencesFragment extends FLBasePreferenceFragment {
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    FlipboardActivity activity;
    Magazine magazine;
    Preference titlePreference;
    Preference descriptionPreference;
    FLSwitchPreference visibilityPreference;
    FLSwitchPreference invitePreference;
    private Section section;

    /**
     * The section id is always stored, even when null; the magazine JSON is only stored when
     * present, and its absence is what onCreate checks.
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
        // Without the magazine JSON the screen cannot work, so debug builds fail loudly and
        // release builds log the case and close.
        if (arguments != null && arguments.containsKey("edit_magazine_object")) {
            this.magazine = JsonSerializationWrapper.fromJson(arguments.getString("edit_magazine_object"), Magazine.class);
            // The section found here is later read without a null check, so it has to exist in the
            // user's sections.
            this.section = this.flipboardManager.user.findSection(arguments.getString("edit_magazine_sectionid"));
            this.activity = (FlipboardActivity)this.getActivity();
            this.addPreferencesFromResource(R.xml.settings_magazine);
            this.titlePreference = this.findPreference("pref_key_mag_title");
            this.titlePreference.setSummary(this.magazine.title);
            this.descriptionPreference = this.findPreference("pref_key_mag_description");
            this.descriptionPreference.setSummary(this.magazine.description);
            this.visibilityPreference = (FLSwitchPreference)this.findPreference("pref_key_mag_discoverable");
            // A private profile forces the magazine hidden and locks the switch, so save() will
            // send the private visibility.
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
            // The invite option only appears for public magazines; invitePreference is still read
            // in save(), so that key has to exist.
            if (this.magazine.magazineVisibility == Section.MagazineVisibility.publicMagazine) {
                this.invitePreference.setChecked(this.magazine.magazineContributorsCanInviteOthers);
            } else {
                PreferenceCategory generalCategory = (PreferenceCategory)this.findPreference("pref_cat_key_general");
                Preference membersCanInvitePreference = this.findPreference("pref_key_members_can_invite");
                generalCategory.removePreference(membersCanInvitePreference);
            }

            // Manage Members is hidden when there are no contributors; the click handler checks
            // the same condition again.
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

    private void showEditDialog(EditTextDialogFragment dialogFragment, Preference preference, int titleResId) {
        dialogFragment.setTitle(titleResId);
        // The listener dismisses the dialog itself once the input is valid
        dialogFragment.cancelable = false;
        dialogFragment.setPositiveText(R.string.ok_button);
        dialogFragment.setNegativeText(R.string.cancel_button);
        dialogFragment.listener = new MagazinePreferencesActivity$MagazinePreferencesFragment$2(this, dialogFragment, preference);
        dialogFragment.showIfActivityVisible(this.activity, "edit_dialog");
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        switch(preference.getKey()) {
            case "pref_key_manage_members":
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
                // The cover reset is sent at once and does not depend on save().
                ShareHelper.promoteToCover(this.section, null, new MagazinePreferencesActivity$MagazinePreferencesFragment$6(this));
                return true;
            case "pref_key_mag_title":
                EditTextDialogFragment editTitleFragment = new EditTextDialogFragment();
                // Single-line input capped at 140 characters; the validator also rejects exactly
                // 140.
                editTitleFragment.inputType = 663552;
                editTitleFragment.maxCharacters = 140;
                editTitleFragment.singleLine = true;
                editTitleFragment.text = preference.getSummary();
                // The validator's error message is empty, so a failure only shows the shake
                // animation.
                MagazinePreferencesActivity$MagazinePreferencesFragment$1 validator = new MagazinePreferencesActivity$MagazinePreferencesFragment$1(this, "");
                editTitleFragment.validators.add(validator);
                this.showEditDialog(editTitleFragment, preference, R.string.edit_magazine_title_title);
                return true;
            case "pref_key_mag_description":
                EditTextDialogFragment editDescriptionFragment = new EditTextDialogFragment();
                editDescriptionFragment.inputType = 147456;
                editDescriptionFragment.text = preference.getSummary();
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
        deleteMagazineDialog.setPositiveText(R.string.cancel_button);
        deleteMagazineDialog.setNegativeText(R.string.delete_magazine_button);
        deleteMagazineDialog.listener = new MagazinePreferencesActivity$MagazinePreferencesFragment$7(activity, magazine);
        deleteMagazineDialog.show(activity.getSupportFragmentManager(), "delete_magazine_dialog");
    }

    // Stores the edited values and sends them; the progress dialog appears only if the request takes a while
    public void save() {
        FLProgressDialogFragment progress = new FLProgressDialogFragment();
        progress.setMessage(R.string.saving_magazine_message);
        progress.listener = new MagazinePreferencesActivity$MagazinePreferencesFragment$3(this);
        Runnable showProgress = new MagazinePreferencesActivity$MagazinePreferencesFragment$4(this, progress);
        MagazinePreferencesActivity$MagazinePreferencesFragment$5 observer = new MagazinePreferencesActivity$MagazinePreferencesFragment$5(this, showProgress, progress);
        // Summaries are trimmed, so surrounding whitespace is never saved; the description may be
        // null, so it goes through asString.
        this.magazine.title = this.titlePreference.getSummary().toString().trim();
        this.magazine.description = JavaUtil.asString(this.descriptionPreference.getSummary()).trim();
        this.magazine.magazineVisibility = this.visibilityPreference.isChecked() ? Section.MagazineVisibility.publicMagazine : Section.MagazineVisibility.privateMagazine;
        this.magazine.magazineContributorsCanInviteOthers = this.invitePreference.isChecked();
        User user = this.flipboardManager.user;
        Magazine magazine = this.magazine;
        user.updateMagazine(magazine);
        (new Flap.EditMagazineRequest(user.flipboardManager, user)).send(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory, magazine.magazineContributorsCanInviteOthers, observer);
        // The progress dialog appears only if no reply has come within 500 ms; dismissProgress
        // removes this callback.
        FlipboardManager.instance.postDelayed(500L, showProgress);
    }
}
