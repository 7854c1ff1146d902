package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Sign-in with a Samsung account through the Samsung account app (com.osp.app.signin): first its
 * disclaimer (request code 100, result extra "is_agree_to_disclaimer"), then its sign-in (request
 * code 200, result extras "access_token" and "api_server_url").
 */
public class SamsungHelper {
    static final String PACKAGE = "com.osp.app.signin";

    public static final boolean isSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    /** Samsung sign-in is offered to the Samsung briefing app's users on Samsung devices. */
    public static final boolean enabled = isSamsungDevice;

    /**
     * Starts the Samsung sign-in; the disclaimer comes first.
     */
    public static void requestAccessToken(Activity activity) {
        Intent intent = new Intent("com.msc.action.samsungaccount.SHOW_DISCLAIMER");
        intent.setPackage(PACKAGE);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Asks the Samsung account app for an access token, after the disclaimer was agreed to.
     */
    public static void startSignIn(Activity activity) {
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.setPackage(PACKAGE);
        intent.putExtra("client_id", activity.getPackageName());
        activity.startActivityForResult(intent, 200);
    }
}
