package flipboard.gcm;

import com.google.android.gcm.GCMRegistrar;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.PushServiceManager;
import flipboard.service.User;

/**
 * Result of registering the device's push id with the server: on success GCM is told the id is
 * registered on the server, so it is not sent again until the lifespan runs out.
 */
class GCMPushServiceManager$1 implements Flap$TypedResultObserver<Object> {
    final GCMPushServiceManager manager;
    final String regId;
    final User user;

    GCMPushServiceManager$1(GCMPushServiceManager manager, String regId, User user) {
        this.manager = manager;
        this.regId = regId;
        this.user = user;
    }

    @Override
    public void notifySuccess(Object result) {
        GCMRegistrar.setRegisteredOnServer(manager.context, true);
    }

    @Override
    public void notifyFailure(String message) {
        PushServiceManager.LOG.warn("registering push id for %s failed: %s", user.uid, message);
    }
}
