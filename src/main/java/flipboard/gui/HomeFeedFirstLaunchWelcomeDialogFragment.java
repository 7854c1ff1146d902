/*
 * Builds the first-launch welcome dialog about the home feed and acts on how the user leaves it.
 * onCreateDialog inflates the layout and fills the consent text with the terms-of-use and
 * privacy-policy URLs from the config. It then wires the buttons according to the
 * BundledHomeFeedDialogExperiment group. Leaving by cancel runs onCancel, which adds the default
 * sections and waits for the home tab hint to show a toast. Cancelling a dialog also dismisses it,
 * so onDismiss runs on every exit: it marks first launch done and submits a usage event.
 */
package flipboard.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment$TestGroup;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HintManager$HintListener;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

/**
 * Displays a simple dialog that talks about the home feed, which appears on first launch.
 * A couple of these outcomes are A/B tested.
 */
public class HomeFeedFirstLaunchWelcomeDialogFragment extends FLAlertDialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the hosting activity is not a FlipboardActivity.
        final Context context = (FlipboardActivity) getActivity();
        View v = View.inflate(context, R.layout.dialog_homefeed_first_launch_welcome, null);
        TextView gdprText = (TextView) v.findViewById(R.id.gdpr_text);
        String termsOFUse = FlipboardManager.instance.getConfigSetting().TermsOfUseURLString;
        String privacyPolicy = FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString;
        // The terms-of-use URL is passed first and the privacy-policy URL second, matching the
        // argument order the format string expects.
        FlipboardUtil.setTextWithLinks(gdprText, Format.format(context.getString(R.string.gdpr_consent_txt_on_dialog_new), termsOFUse, privacyPolicy));
        BundledHomeFeedDialogExperiment$TestGroup testGroup = BundledHomeFeedDialogExperiment.getTestGroup();
        // With no test group, neither button gets a listener here, so the dialog has no cancel
        // handler from this code.
        if (testGroup != null) {
            View positiveButtonView;
            switch (testGroup) {
                case PERSONALIZE_DIALOG:
                    // In this group the cancel handler attached below goes on the no-thanks
                    // button, while the personalize button gets its own listener.
                    positiveButtonView = v.findViewById(R.id.no_thanks_button);
                    FLButton positiveButton = (FLButton) v.findViewById(R.id.personalize_button);
                    positiveButton.setText(context.getString(R.string.personalize));
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentActivity activity = getActivity();
                            // The activity is null once the fragment is detached; the dialog is
                            // still dismissed in that case.
                            if (activity != null) {
                                BundledHomeFeedDialogExperiment.setInTopicPickerFlow(true);
                                ActivityUtil.openTopicPicker(activity, "first_launch");
                            }
                            // This is dismiss rather than cancel, so onCancel's default sections
                            // and hint toast are skipped, but onDismiss still runs.
                            dismiss();
                        }
                    });
                    break;
                case CONTROL:
                default:
                    // In the control group the personalize button acts as the cancel button, and
                    // the no-thanks button is hidden.
                    positiveButtonView = v.findViewById(R.id.personalize_button);
                    v.findViewById(R.id.no_thanks_button).setVisibility(View.GONE);
                    break;
            }
            // Calls cancel, not dismiss, so onCancel runs and then onDismiss.
            positiveButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog d = HomeFeedFirstLaunchWelcomeDialogFragment.this.getDialog();
                    // getDialog returns null after the dialog has been torn down, so the null
                    // check avoids a crash on a late click.
                    if (d != null) {
                        d.cancel();
                    }
                }
            });
        }
        // Hands the inflated view to the inherited contentView field before delegating dialog
        // creation to the superclass.
        contentView = v;
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on both the personalize path and the cancel path.
        BundledHomeFeedOnboarding.markFirstLaunchDone();
        UsageEvent.create(UsageEvent.EventAction.activated, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.nav_from, "feed_first")
                .submit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This runs only on the cancel path; the personalize button dismisses without cancelling.
        BundledHomeFeedOnboarding.addDefaultSections();
        // show a toast once the home tab hint appears
        HintManager.instance.addHintListener(new HintManager$HintListener() {
            @Override
            public void onHintShown(String s) {
                // Only the "homeTabHint" id triggers the toast. Putting the constant first also
                // handles a null id.
                if ("homeTabHint".equals(s)) {
                    // Uses the application context because the hint can appear after this fragment
                    // and its activity are gone.
                    Context app = FlipboardApplication.instance;
                    final String hint = app.getString(R.string.personalize_hint_on_dialog_cancel);
                    new FLToast(app, hint, (byte) 0).show();
                }
            }
        });
    }
}
