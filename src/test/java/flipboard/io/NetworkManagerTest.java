/*
 * Tests `NetworkManager`'s mobile data policy. Setting it to "disabled" stores the choice and
 * tells observers the network can't be used. Requests then throw `NoNetworkException` until a
 * connectivity broadcast reports wifi, and setting "enabled" again removes the stored choice.
 * Observers are checked through the last value they heard, since earlier calls may have come from
 * setup.
 */
package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.testing.AppTest;

public class NetworkManagerTest extends AppTest {

    @Test
    public void mobileDataPolicyBlocksRequestsUntilWifiComes() throws Exception {
        NetworkManager network = NetworkManager.instance;
        final List<Boolean> heard = new ArrayList<>();
        // Only the `canUse` value is kept; the last entry is the newest state.
        network.addObserver((sender, canUse, onWifi) -> heard.add(canUse));
        Request request = network.newRequestBuilder().url(server.getBaseUrl() + "/v1/static/config.json").build();

        network.setMobileDataPolicy("disabled");
        assertEquals("disabled", FlipboardManager.instance.sharedPreferences.getString("mobile_data", null));
        assertEquals(false, heard.get(heard.size() - 1));
        try {
            // `false` is passed on to `executeRequest`; the call must throw before any request
            // reaches the server.
            network.executeRequest(request, false);
            fail("request sent on mobile data although it is disabled");
        } catch (NetworkManager$NoNetworkException expected) {
        }

        Shadows.shadowOf(network.connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is handled on the main looper, so `idle()` is needed before the state is
        // read.
        idle();
        assertTrue(network.canUseNetwork());
        assertEquals(true, heard.get(heard.size() - 1));
        assertEquals(200, network.executeRequest(request, false).code());

        network.setMobileDataPolicy("enabled");
        // "enabled" removes the preference rather than storing "enabled".
        assertFalse(FlipboardManager.instance.sharedPreferences.contains("mobile_data"));
    }
}
