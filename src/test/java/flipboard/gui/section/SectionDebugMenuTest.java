package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.testing.AppTest;
import flipboard.testing.DebugBuildApplication;
import flipboard.testing.Social;

@Config(application = DebugBuildApplication.class)
public class SectionDebugMenuTest extends AppTest {

    /** J8: the debug "add ten pages" puts ten made-up items, once each, in front of the section's items. */
    @Test
    public void addTenPagesPutsTenItemsInFrontOfTheSection() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        int pages = fragment.groups.size();
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.debug_add_ten_pages)));
        // the made-up refresh lands after two seconds, then its pages are laid out
        assertTrue(Social.waitFor(() -> fragment.groups.size() > pages && "fake-synthetic".equals(fragment.knownItems.get(0).service)));
        int synthetic = 0;
        for (FeedItem item : fragment.knownItems) {
            synthetic += "fake-synthetic".equals(item.service) ? 1 : 0;
        }
        assertEquals(10, synthetic);
        assertEquals(fragment.section.getItems().size() + 10, fragment.knownItems.size());
    }
}
