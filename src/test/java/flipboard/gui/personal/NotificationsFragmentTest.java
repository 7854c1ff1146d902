/*
 * Creates a second server account that follows the signed-in one and opens GenericFragmentActivity
 * with fragment type 1, which holds NotificationsFragment. It waits until the first row is a
 * FeedItem and checks its text. It then taps the row and expects the follower's profile section to
 * open.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;


import flipboard.activities.GenericFragmentActivity;

import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class NotificationsFragmentTest extends AppTest {

    @Test
    public void listsTheServersNotificationsAndATapOpensOne() throws Exception {
        String me = Users.signIn(server, "me@example.com");
        String fan = Users.createAccount(server, "fan@example.com", "fan");
        Users.follow(server, fan, me);

        ActivityController<GenericFragmentActivity> controller = Robolectric.buildActivity(GenericFragmentActivity.class,
                new Intent().putExtra("generic_fragment_type", 1).putExtra("fragment_title", "Notifications")).setup();
        GenericFragmentActivity activity = controller.get();
        NotificationsFragment fragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        ListView list = fragment.listView;
        // The adapter may be missing or hold rows of other types at first, so the wait needs an
        // adapter, at least one row, and a FeedItem at row 0.
        Accounts.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof FeedItem);
        assertEquals("fan is now following you", ((FeedItem) list.getAdapter().getItem(0)).text);

        // tapping it opens the follower's profile
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        // The profile section id is the escaped user path built from the id createAccount returned
        // for the follower.
        assertEquals("flipboard/user%2F" + fan, opened.getStringExtra("sid"));
        // The lifecycle is run down to destroy so the activity ends within the test.
        controller.pause().stop().destroy();
    }
}
