/*
 * Opens the JSON explorer for the signed-up user's first section and waits for its list to fill.
 * The list carries one header row plus one row per item, so the item check takes one off the row
 * count.
 */
package flipboard.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class JsonExplorerActivityTest extends AppTest {

    /** The explorer fetches a section and lists its items. */
    @Test
    public void explorerListsSectionItems() {
        Accounts.signUp("j5@example.com");
        // The test reads index 0 directly, so it depends on the sign-up leaving the user with at
        // least one section.
        Section section = FlipboardManager.instance.user.sections.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JsonExplorerActivity.class)
                .putExtra("sectionId", section.getSectionId()).putExtra("displayType", JsonExplorerActivity$DisplayType.SECTION);
        final JsonExplorerActivity explorer = Robolectric.buildActivity(JsonExplorerActivity.class, intent).setup().get();
        // the list holds the "Section JSON" header and one row per item
        Accounts.waitFor(() -> explorer.listView.getAdapter().getCount() > 1);
        // The list may hold more rows than the section had items when it was read here, hence >=
        // rather than equality.
        assertTrue(explorer.listView.getAdapter().getCount() - 1 >= section.getItems().size());
    }
}
