/*
 * Signs the app in as one account and has two other accounts follow it on the server. It then
 * refreshes the user's unread count and waits until it reads 2, one per follow. The refresh
 * answers asynchronously, so the count is polled rather than read at once.
 */
package flipboard.service;


import org.junit.Test;

import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

/** The unread-notifications badge count (User.refreshUnreadCount). */
public class UserUnreadCountTest extends AppTest {

    @Test
    public void refreshReadsTheServersUnreadCount() throws Exception {
        String me = Users.signIn(server, "me@example.com");
        Users.follow(server, Users.createAccount(server, "fan@example.com", ""), me);
        Users.follow(server, Users.createAccount(server, "fan2@example.com", ""), me);
        User user = FlipboardManager.instance.user;
        user.refreshUnreadCount();
        Accounts.waitFor(() -> user.unreadNotificationCount == 2);
    }
}
