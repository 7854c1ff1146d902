/*
 * Checks what happens after sign-up. The experiment groups the server sent must be saved as JSON
 * under experiments_from_server, and experiment 85 must be enabled exactly when its group is "2".
 * The usage summary must name each experiment as id_group.
 */
package flipboard.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import flipboard.model.FLObject;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class ExperimentsTest extends AppTest {

    @Test
    public void theServersGroupsAreStoredAndReportedWithUsage() {
        Accounts.signUp("experiments@example.com");
        String stored = FlipboardManager.instance.sharedPreferences.getString("experiments_from_server", null);
        assertTrue(stored != null);
        FLObject experiments = JsonSerializationWrapper.fromJson(stored, FLObject.class);
        String group85 = experiments.getObject("85").getString("group");
        String group200 = experiments.getObject("200").getString("group");
        // For example, group "2" must leave experiment85Enabled true, and any other group must
        // leave it false.
        assertEquals("2".equals(group85), FlipboardManager.instance.experiment85Enabled);
        String summary = Experiments.getExperimentsSummary();
        assertTrue(summary, summary.contains("200_" + group200) && summary.contains("85_" + group85));
    }
}
