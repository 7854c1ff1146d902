/*
 * Supplies the push service manager for this build, which is always the GCM-backed implementation
 * built from the given context.
 */
package flipboard;

import android.content.Context;

import flipboard.gcm.GCMPushServiceManager;
import flipboard.service.PushServiceManager;

public class FlavorModule {
    public static PushServiceManager createPushServiceManager(Context context) {
        return new GCMPushServiceManager(context);
    }
}
