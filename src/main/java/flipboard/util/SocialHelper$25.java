/*
 * Dialog asking the user to log into a service. Confirming opens the login screen with request
 * code 0 and lets SocialHelper$25$1 tell the observer whether an account now exists.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;

final class SocialHelper$25 extends FLDialogAdapter {
    final FlipboardActivity activity;
    final SocialHelper.ServiceLoginObserver observer;
    final ConfigService service;

    SocialHelper$25(FlipboardActivity flipboardActivity, ConfigService configService, SocialHelper.ServiceLoginObserver socialHelper$ServiceLoginObserver) {
        this.activity = flipboardActivity;
        this.service = configService;
        this.observer = socialHelper$ServiceLoginObserver;
    }

    /**
     * Declining does nothing, so the observer is never called and the waiting flow simply stops.
     */
    @Override
    public final void onNegativeClicked(DialogFragment d) {
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        this.activity.startActivityWithListener(intent, 0, new SocialHelper$25$1(this));
    }

    /**
     * Cancelling behaves the same as declining: no callback reaches the observer.
     */
    @Override
    public final void onDialogCanceled(DialogFragment d) {
    }
}
