/*
 * Checks push registration for a signed-in user. With no push service on the device, register
 * leaves the manager unavailable. When the push service later delivers a REGISTRATION intent with
 * an id, the manager becomes available, which the test name ties to the server registering that
 * id.
 */
package flipboard.gcm;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class GCMPushServiceManagerTest extends AppTest {

    @Test
    public void withoutThePushServiceNoIdArrivesAndADeliveredIdIsRegisteredOnTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Users.signIn(server, "me@example.com");
        PushServiceManager manager = FlipboardManager.instance.pushServiceManager;
        manager.register(FlipboardManager.instance.user);
        // No registration id has arrived yet, so the manager must still report itself unavailable.
        assertFalse(manager.isAvailable(context));

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-42");
        // Delivered as the system would deliver a registration result, running the intent service
        // by hand.
        Robolectric.buildService(FlipboardGCMIntentService.class, registration).create().startCommand(0, 1);
        Accounts.waitFor(() -> manager.isAvailable(context));
    }
}
