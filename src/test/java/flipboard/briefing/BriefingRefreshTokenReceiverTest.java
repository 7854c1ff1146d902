/*
 * Checks that the receiver, reached by an explicit broadcast, makes the signed-in app renew its
 * sign-in token on the server exactly once.
 */
package flipboard.briefing;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class BriefingRefreshTokenReceiverTest extends AppTest {

    @Test
    public void broadcastRenewsTheSignInTokenOnTheServer() throws Exception {
        Accounts.signUp("briefing@example.com");
        // Setting the component makes the broadcast explicit, so only this receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent()
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), BriefingRefreshTokenReceiver.class)));
        Accounts.waitFor(() -> server.requestCount("flipboard/refreshToken") == 1);
        assertEquals(1, server.requestCount("flipboard/refreshToken"));
    }
}
