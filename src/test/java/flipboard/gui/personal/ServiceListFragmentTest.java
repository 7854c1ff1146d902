package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import flipboard.activities.GenericFragmentActivity;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class ServiceListFragmentTest extends AppTest {

    @Test
    public void opensTheServiceListFromTheAccountsAndSignsOutOfTheService() throws Exception {
        AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.loginWithService("twitter", "tw-token", null, "test", (sender, m, data) -> message.set(m));
        Accounts.waitFor(() -> message.get() == FlipboardManager.CreateAccountMessage.SUCCEEDED);
        assertNotNull(FlipboardManager.instance.user.getAccountForService("twitter"));

        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)
                        .putExtra("key_social_networks_is_settings", false)).setup().get();
        SocialNetworksFragment networks = (SocialNetworksFragment) activity.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        Accounts.waitFor(() -> networks.adapter.getCount() == 2);
        ((ListView) networks.getView()).performItemClick(null, 1, 1);
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(flipboard.app.R.id.content_frame);
        assertTrue(shown instanceof ServiceListFragment);
        ServiceListFragment list = (ServiceListFragment) shown;
        assertEquals("twitter", list.serviceId);
        Accounts.waitFor(() -> server.requestCount("social/sectionList") == 1);

        list.toolbar.getMenu().performIdentifierAction(2131886107, 0);
        idle();
        assertTrue(Screens.clickInDialog(activity.getString(2131362415)));
        Accounts.waitFor(() -> FlipboardManager.instance.user.getAccountForService("twitter") == null);
        assertTrue(activity.isFinishing());
        assertEquals(1, server.requestCount("flipboard/disconnect"));
        assertNull(FlipboardManager.instance.user.getAccountForService("twitter"));
    }
}
