/*
 * Opens the science section and counts the users/updateFeed requests the server has seen. It picks
 * the sync menu item and then waits up to waitFor's 15 s for that count to grow.
 */
package flipboard.service;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;

public class SyncJobTest extends AppTest {

    /** "download for offline" in a section's menu fetches the section again to keep it. */
    @Test
    public void syncFetchesTheSection() throws Exception {
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        // Counted after openSection returns, so the section's own first load is not taken for the
        // sync's request.
        final int before = server.requestCount("users/updateFeed");
        activity.sectionFragment.onOptionsItemSelected(new RoboMenuItem(R.id.sync));
        Accounts.waitFor(() -> server.requestCount("users/updateFeed") > before);
    }
}
