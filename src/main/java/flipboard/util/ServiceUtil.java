/*
 * Starts ServiceLoginActivity with the service id in "service" and a boolean in
 * "viewSectionAfterSuccess"; no task flag is needed because the caller is always an activity.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;

/**
 * Opens a service's login screen.
 */
public class ServiceUtil {

    public static void openLoginUrl(FlipboardActivity activity, String serviceId, boolean viewSectionAfterSuccess) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        intent.putExtra("service", serviceId);
        intent.putExtra("viewSectionAfterSuccess", viewSectionAfterSuccess);
        activity.startActivity(intent);
    }
}
