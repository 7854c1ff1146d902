package flipboard.usage;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import flipboard.io.NetworkManager;
import flipboard.server.FlapServer;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.toolbox.usage.UsageEvent;

public class FlipboardUsageManagerTest extends AppTest {

    private static void submit(String sectionId) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, sectionId).submit();
    }

    /** The section ids of the "viewed" events the server got. */
    private static List<String> sectionIds(FlapServer server) {
        List<String> ids = new ArrayList<>();
        for (JsonObject event : server.usageEvents()) {
            if (event.get("event_action").getAsString().equals("viewed")) {
                ids.add(event.getAsJsonObject("event_data").get("section_id").getAsString());
            }
        }
        return ids;
    }

    @Test
    public void eventsGoUpInABatchAndAreResentAfterTheServerWasUnreachable() throws Exception {
        // the tests share one process: the usage manager must watch this test's network manager
        java.lang.reflect.Field instance = FlipboardUsageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Accounts.waitFor(() -> flipboard.service.FlipboardManager.instance.getConfigSetting().UsageV2Host != null);
        submit("a");
        submit("b");
        Accounts.waitFor(() -> sectionIds(server).contains("b"));
        assertEquals("[a, b]", sectionIds(server).toString());

        // the server goes away: the batch is kept and sent again when the network comes back
        int port = server.getPort();
        server.stop();
        submit("c");
        Thread.sleep(3000);
        server = new FlapServer(port);
        server.start();
        NetworkManager.instance.pauseNetwork();
        NetworkManager.instance.resumeNetwork();
        Accounts.waitFor(() -> sectionIds(server).contains("c"));
        assertEquals("[c]", sectionIds(server).toString());
    }
}
