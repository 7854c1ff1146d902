/*
 * Builds a travel section directly, records every message its observers get, and asks it for an
 * update. After END_UPDATE arrives, it checks that the section holds three items, each with a
 * title, and still has the title Travel.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class SectionTest extends AppTest {

    @Test
    public void fetchUpdateGivesTheServersItemsToTheObservers() throws Exception {
        Section section = new Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false);
        final List<Section$Message> messages = new ArrayList<>();
        section.addObserver(new flipboard.toolbox.Observer<Section, Section$Message, Object>() {
            @Override
            public void update(Section s, Section$Message message, Object arg) {
                // Locked because the messages may be delivered on a thread other than the one that
                // reads the list inside waitFor.
                synchronized (messages) {
                    messages.add(message);
                }
            }
        });
        assertTrue(section.fetchUpdate(true, null, null));
        Accounts.waitFor(() -> messages.contains(Section$Message.END_UPDATE));
        assertTrue(String.valueOf(messages), messages.contains(Section$Message.END_UPDATE));
        List<FeedItem> items = section.getItems();
        // Three is the number of items the server's data is expected to give this section.
        assertEquals(3, items.size());
        assertEquals("Travel", section.getTitle());
        for (FeedItem item : items) {
            assertTrue(item.getTitle() != null);
        }
    }
}
