/*
 * Opens the phone content drawer with the open_in_notifications extra and uses the fragment it
 * adds under the NOTIFICATIONS tag. One test has a second account follow the signed-in one on the
 * test server. It then polls the fragment's list for that follow notification and for the
 * shared-with-you shelf. The other test pauses and resumes the drawer while signed out, signs up,
 * and waits for the list to get an adapter. find scans an adapter for either kind of row.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import flipboard.activities.ContentDrawerPhoneActivity;
import flipboard.model.ConfigSection;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class NotificationsAndSharedWithYouFragmentTest extends AppTest {

    /** The drawer opened in notifications lists the shared-with-you shelf and the server's notifications. */
    @Test
    public void drawerOpenedInNotificationsListsSharedWithYouAndNotifications() throws Exception {
        String me = Users.signIn(server, "me@example.com");
        // The follow is made on the server, so the notification has to come from the server's feed
        // rather than from local state.
        Users.follow(server, Users.createAccount(server, "fan@example.com", "fan"), me);

        ContentDrawerPhoneActivity drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity.class,
                new Intent().putExtra("open_in_notifications", true)).setup().get();
        NotificationsAndSharedWithYouFragment fragment = (NotificationsAndSharedWithYouFragment)
                drawer.getSupportFragmentManager().findFragmentByTag("NOTIFICATIONS");
        // The list fills after the screen is set up, so the test polls until the notification row
        // is present.
        Accounts.waitFor(() -> find(fragment.listView.getAdapter(), "fan is now following you") != null);
        // The shelf is looked up by its remote id only after the notification has shown up.
        ConfigSection shelf = (ConfigSection) find(fragment.listView.getAdapter(), "auth/flipboard/curator/magazine/sharedwithyou");
        assertTrue(shelf != null);
    }

    /** Paused and resumed while signed out, the page still turns into the notifications list once an account is made. */
    @Test
    public void accountMadeAfterAPauseShowsTheNotificationsList() {
        ActivityController<ContentDrawerPhoneActivity> controller = Robolectric.buildActivity(ContentDrawerPhoneActivity.class,
                new Intent().putExtra("open_in_notifications", true)).setup();
        NotificationsAndSharedWithYouFragment fragment = (NotificationsAndSharedWithYouFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("NOTIFICATIONS");
        // The pause and resume happen while there is no account; the list must still appear after
        // the sign-up that follows.
        controller.pause().resume();
        Accounts.signUp("paused@example.com");
        // listView itself can be null before the signed-in page is built, so it is checked before
        // its adapter.
        Accounts.waitFor(() -> fragment.listView != null && fragment.listView.getAdapter() != null);
    }

    /** The notification with the text, or the shelf with the remote id, in the list. */
    private static Object find(Adapter adapter, String key) {
        // A null adapter ends the loop at once and yields null, so callers can poll before the
        // list exists.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // && binds tighter than ||, so each type check pairs with its own field. The first
            // matching row in adapter order wins, and a row of any other type never matches.
            if (item instanceof FeedItem && key.equals(((FeedItem) item).text)
                    || item instanceof ConfigSection && key.equals(((ConfigSection) item).remoteid)) {
                return item;
            }
        }
        return null;
    }
}
