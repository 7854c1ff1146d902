package flipboard.gcm;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.PushServiceManager;
import flipboard.service.User;

/**
 * Result of removing the device's push id from the server; a failure is only logged.
 */
class GCMPushServiceManager$2 implements Flap$TypedResultObserver<Object> {
    final GCMPushServiceManager manager;
    final User user;
    final String regId;

    GCMPushServiceManager$2(GCMPushServiceManager manager, User user, String regId) {
        this.manager = manager;
        this.user = user;
        this.regId = regId;
    }

    @Override
    public void notifySuccess(Object result) {
    }

    @Override
    public void notifyFailure(String message) {
        PushServiceManager.LOG.warn("removing push id for %s failed: %s", user.uid, message);
    }
}
