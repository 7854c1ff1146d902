/*
 * Makes accounts and follows on the server over HTTP, as another device would, and signs the app
 * in through FlipboardManager.login. Server-side calls go through Accounts.call. signIn waits for
 * the login callback and then checks that the app's user id matches the created account.
 */
package flipboard.testing;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

/** Accounts on the server stand-in, and signing the app in through its own login. */
public final class Users {
    private Users() {
    }

    /** Makes an account on the server as another device would, with the real name (the username when empty); answers its user id. */
    public static String createAccount(FlapServer server, String email, String realName) {
        // Reads the userid field of the server's answer; an answer without it throws instead of
        // returning null.
        return Accounts.call(server, "/v1/flipboard/createAccount/0", "email", email, "password", "secret1", "realName", realName)
                .get("userid").getAsString();
    }

    /** Makes an account on the server and signs the app in to it; answers its user id. */
    public static String signIn(FlapServer server, String email) throws Exception {
        String uid = createAccount(server, email, "");
        final AtomicReference<Object> answer = new AtomicReference<>();
        // Any callback message ends the wait; success is judged only by the uid comparison that
        // follows.
        FlipboardManager.instance.login(email, "secret1", true, (source, message, arg) -> answer.set(message));
        Accounts.waitFor(() -> answer.get() != null);
        assertEquals(uid, FlipboardManager.instance.user.uid);
        return uid;
    }

    /** The account follower follows the account uid on the server, as another device would. */
    public static void follow(FlapServer server, String follower, String uid) {
        // The follower's id goes in the path as the acting account, and uid is the account
        // followed, under the flipboard service.
        Accounts.call(server, "/v1/social/follow/" + follower, "serviceUserid", uid, "service", "flipboard");
    }
}
