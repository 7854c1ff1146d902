/*
 * Abstract base for push registration. Each implementation registers and unregisters a user and
 * reports whether push works on the device, and isPushAllowed is the shared rule for users who may
 * receive pushes.
 */
package flipboard.service;

import android.content.Context;

import flipboard.util.Log;

/**
 * Registers this device for push notifications of a signed-in user. The build flavour picks the
 * implementation (see FlavorModule).
 */
public abstract class PushServiceManager {
    public static final Log LOG = Log.getLogger("push");

    public final Context context;

    public PushServiceManager(Context context) {
        this.context = context;
    }

    public abstract void register(User user);

    public abstract void unregister(User user);

    /**
     * Takes a context argument besides the context field.
     */
    public abstract boolean isAvailable(Context context);

    /**
     * Push is only for users with a server account.
     */
    protected final boolean isPushAllowed(User user) {
        // A null user, a user without a uid, or one whose Flipboard account is missing never
        // qualifies.
        return user != null && user.isUidSet() && !user.isFlipboardAccountMissing();
    }
}
