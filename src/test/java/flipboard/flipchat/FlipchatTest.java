/*
 * Checks that once a user signs in, the chat client published by clientObservable is authenticated
 * as that same user id, which the server issued at sign-in.
 */
package flipboard.flipchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.layer.sdk.LayerClient;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class FlipchatTest extends AppTest {

    @Test
    public void clientAuthenticatesThroughTheServerAsTheSignedInUser() throws Exception {
        String uid = Users.signIn(server, "me@example.com");
        final AtomicReference<LayerClient> client = new AtomicReference<>();
        // The client may be published after sign-in on another thread, hence the reference and the
        // wait.
        Flipchat.clientObservable.subscribe(client::set);
        Accounts.waitFor(() -> client.get() != null);
        assertTrue(client.get().isAuthenticated());
        assertEquals(uid, client.get().getAuthenticatedUserId());
    }
}
