/*
 * Checks that usage events reach the test server. Viewed-section events must arrive in the order
 * they were submitted. An event submitted while the server is down must arrive after the server
 * restarts and the network is paused and resumed. Performance events must go up only once a sample
 * rate is set. Both tests first clear FlipboardUsageManager's private static instance by
 * reflection, then wait for the fetched config to set UsageV2Host, so events are only submitted
 * after that. Results are read back through two helpers that filter server.usageEvents() by action
 * or by category.
 */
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

    /**
     * Submits one viewed-section event carrying the given id; sectionIds finds it again by that
     * id.
     */
    private static void submit(String sectionId) {
        UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, sectionId).submit();
    }

    /** The section ids of the "viewed" events the server got. */
    private static List<String> sectionIds(FlapServer server) {
        List<String> ids = new ArrayList<>();
        // Keeps only viewed actions, in the order server.usageEvents() returns them, so
        // performance or other events cannot disturb the exact list comparisons below.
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
        // If the field name does not match, getDeclaredField throws NoSuchFieldException and the
        // test fails before any event is sent.
        instance.set(null, null);
        Accounts.waitFor(() -> flipboard.service.FlipboardManager.instance.getConfigSetting().UsageV2Host != null);
        submit("a");
        submit("b");
        Accounts.waitFor(() -> sectionIds(server).contains("b"));
        // Waiting for b and then comparing the whole list checks order and uniqueness: a list such
        // as [b, a] or [a, b, a] fails.
        assertEquals("[a, b]", sectionIds(server).toString());

        // the server goes away: the batch is kept and sent again when the network comes back
        int port = server.getPort();
        server.stop();
        submit("c");
        // Three seconds pass after c is submitted, with nothing listening on the port, before the
        // server comes back.
        Thread.sleep(3000);
        // The old port is reused so the app still reaches the server at the address it already
        // has. The field is reassigned, so later sectionIds calls see only the new server's
        // events.
        server = new FlapServer(port);
        server.start();
        NetworkManager.instance.pauseNetwork();
        NetworkManager.instance.resumeNetwork();
        Accounts.waitFor(() -> sectionIds(server).contains("c"));
        // Seeing [c] alone, with no a or b, shows that the batch already delivered was not sent a
        // second time to the new server.
        assertEquals("[c]", sectionIds(server).toString());
    }

    /** Performance events go up only at the configured sample rate, with the rate and timing. */
    @Test
    public void performanceTimingsAreSentOnlyWhenSampled() throws Exception {
        java.lang.reflect.Field instance = FlipboardUsageManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Accounts.waitFor(() -> flipboard.service.FlipboardManager.instance.getConfigSetting().UsageV2Host != null);
        flipboard.model.ConfigSetting config = flipboard.service.FlipboardManager.instance.getConfigSetting();
        // the server's config sets no rate: nothing is sampled
        FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "not_sampled");
        // The rate is set on the shared config object only after the first submit. That submit
        // therefore went out with no rate and must never arrive. 1.5 is above 1, which the
        // sample_rate check below relies on.
        config.PerformanceUsageSample = 1.5f;
        FlipboardUsageManager.submitTimedPerformance(UsageEvent.EventAction.timing, "flipmag_load_no_aml", 120);
        Accounts.waitFor(() -> !performanceEvents(server).isEmpty());
        List<JsonObject> events = performanceEvents(server);
        // Exactly one performance event means the not_sampled one, submitted first, was dropped.
        assertEquals(1, events.size());
        JsonObject data = events.get(0).getAsJsonObject("event_data");
        assertEquals("flipmag_load_no_aml", data.get("type").getAsString());
        // time_spent carries the 120 passed to submitTimedPerformance unchanged.
        assertEquals(120, data.get("time_spent").getAsLong());
        // the rate is clamped to 1
        assertEquals(1.0, data.get("sample_rate").getAsDouble(), 0);
    }

    /**
     * Keeps events whose event_category is performance, in server order. An event without that key
     * makes get return null, and getAsString then throws.
     */
    private static List<JsonObject> performanceEvents(FlapServer server) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : server.usageEvents()) {
            if (event.get("event_category").getAsString().equals("performance")) {
                events.add(event);
            }
        }
        return events;
    }
}
