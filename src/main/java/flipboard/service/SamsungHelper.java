/*
 * Checks once, at class load, whether Build.MANUFACTURER matches the device maker
 * case-insensitively, and offers sign-in only there. requestAccessToken then starts the account
 * app for a result, and the token comes back to the calling activity's onActivityResult under
 * request code 200.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Sign-in with a Samsung account through the Samsung account app (com.osp.app.signin): its
 * sign-in answers request code 200 with an access token. The app's disclaimer (request code 100,
 * result extra "is_agree_to_disclaimer") is followed by the same token request.
 */
public class SamsungHelper {
    static final String PACKAGE = "com.osp.app.signin";

    public static final boolean isSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    /** Samsung sign-in is offered to the Samsung briefing app's users on Samsung devices. */
    public static final boolean enabled = isSamsungDevice;

    /**
     * Asks the Samsung account app for an access token (request code 200); it answers with the
     * extras "access_token" and "api_server_url".
     */
    public static void requestAccessToken(Activity activity) {
        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.setPackage(PACKAGE);
        // The caller's own package name is sent as the client id, so the request names the app
        // asking for the token.
        intent.putExtra("client_id", activity.getPackageName());
        activity.startActivityForResult(intent, 200);
    }
}
