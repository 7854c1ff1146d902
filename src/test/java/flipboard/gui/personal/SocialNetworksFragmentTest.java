/*
 * Signs up and opens the accounts screen with generic fragment type 2. It checks the screen's two
 * rows, an "Add an account" row and the service config, then taps the service row. It expects a
 * ServiceLoginActivity intent naming that service.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.ConfigService;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class SocialNetworksFragmentTest extends AppTest {

    @Test
    public void listsTheServicesToSignInToAndOpensTheSignIn() throws Exception {
        Accounts.signUp("social@example.com");
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Accounts", 2)).setup().get();
        SocialNetworksFragment fragment = (SocialNetworksFragment) activity.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        // The rows arrive after setup, so the test waits until both are present before reading
        // them.
        Accounts.waitFor(() -> fragment.adapter.getCount() == 2);
        assertEquals("Add an account", fragment.adapter.getListItem(0).getTitle());
        assertEquals("twitter", ((ConfigService) fragment.adapter.getListItem(1)).id);

        ListView list = (ListView) fragment.getView();
        // A null view is enough for performItemClick to pass position 1 to the item listener.
        list.performItemClick(null, 1, 1);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("twitter", next.getStringExtra("service"));
    }
}
