/*
 * Launches a login activity through FlipboardActivity.startActivityWithListener and, when that
 * activity returns, checks the current user's accounts to report success to a
 * SocialHelper.ServiceLoginObserver. Both methods call the observer only for RESULT_OK; on cancel
 * or any other result it hears nothing. The check reads FlipboardManager.instance.user when the
 * result arrives, so it reflects whatever the login screen stored.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardActivity$ActivityResultListener;
import flipboard.activities.ReadLaterActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;

/**
 * Opens the login screens for a social service or a read-later (subscription) service and tells
 * the observer whether the user now has an account there.
 */
public class AccountHelper {

    /**
     * Logs in to the given service. Once the login screen returns OK, the observer learns whether
     * an account for the service now exists.
     */
    public static void loginToService(FlipboardActivity activity, final ConfigService service, final SocialHelper.ServiceLoginObserver observer) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        // The service is passed by its id; the next two extras are a flag and an origin label for
        // the login screen.
        intent.putExtra("service", service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        activity.startActivityWithListener(intent, 0, new FlipboardActivity$ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == FlipboardActivity.RESULT_OK) {
                    // Success means an account for the service exists once the screen closes, not
                    // just that the result code was OK.
                    observer.onLoginResult(FlipboardManager.instance.user.getAccountForService(service.id) != null);
                }
            }
        });
    }

    /**
     * Lets the user pick and log in to a read-later service. Once that screen returns OK, the
     * observer learns whether the user now has a subscription service.
     */
    public static void loginToSubscriptionService(FlipboardActivity activity, final SocialHelper.ServiceLoginObserver observer) {
        Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
        // Request code 1 is the read-later login, as in FeedActivity.onActivityResult.
        activity.startActivityWithListener(intent, 1, new FlipboardActivity$ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == FlipboardActivity.RESULT_OK) {
                    // Here success means the user now has any subscription service id, not one in
                    // particular.
                    observer.onLoginResult(FlipboardManager.instance.user.getSubscriptionServiceId() != null);
                }
            }
        });
    }
}
