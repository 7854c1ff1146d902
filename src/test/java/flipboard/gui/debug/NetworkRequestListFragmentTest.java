/*
 * Opens the debug request log through GenericFragmentActivity, under DebugBuildApplication, and
 * checks it against NetworkManager's apiLog. The list must show every logged request, with the
 * last appended entry on top. Tapping that row must put the entry, as JSON, in the dialog
 * container.
 */
package flipboard.gui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.RequestLogEntry;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.DebugBuildApplication;
import flipboard.testing.Screens;

@Config(application = DebugBuildApplication.class)
public class NetworkRequestListFragmentTest extends AppTest {

    /** The request log lists the requests the app made, newest first. */
    @Test
    public void requestLogListsRequests() {
        // At least one request must be logged before the screen opens, so the count and
        // newest-entry checks never run against an empty log.
        Accounts.waitFor(() -> !NetworkManager.instance.apiLog.isEmpty());
        // the settings row is on internal builds only; this is the intent it starts
        Intent intent = GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Request Log", 3);
        GenericFragmentActivity log = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        idle();
        // The request log fragment is the only fragment the activity has added, so index 0 is it.
        NetworkRequestListFragment fragment = (NetworkRequestListFragment) log.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) fragment.getView();
        int count = list.getAdapter().getCount();
        assertEquals(NetworkManager.instance.apiLog.size(), count);
        // apiLog is appended in order and the adapter lists it reversed: with 5 entries,
        // apiLog.get(4) must be adapter item 0.
        RequestLogEntry newest = NetworkManager.instance.apiLog.get(count - 1);
        assertEquals(newest, list.getAdapter().getItem(0));
        assertTrue(newest.url.startsWith(server.getBaseUrl()));

        // tapping the entry shows it as JSON
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        NetworkRequestFragment entry = (NetworkRequestFragment) log.getSupportFragmentManager().findFragmentById(R.id.dialog_container);
        // The JSON text can arrive after the click, so the view's visible texts are polled for the
        // url key rather than asserted once.
        Accounts.waitFor(() -> Screens.texts(entry.getView()).contains("\"url\": \"" + server.getBaseUrl()));
    }
}
