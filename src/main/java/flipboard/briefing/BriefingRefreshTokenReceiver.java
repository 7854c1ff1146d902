/*
 * Handles a broadcast by asking FlipboardManager to refresh its token, passing a null observer so
 * the outcome is not reported back here.
 */
package flipboard.briefing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Flap$TypedResultObserver;

public class BriefingRefreshTokenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardManager.instance.refreshToken((Flap$TypedResultObserver) null);
    }
}
