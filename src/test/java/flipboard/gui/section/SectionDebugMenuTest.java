/*
 * Checks the debug-only menu actions of a section in a debug build. Each test opens the science
 * topic through SectionFragmentTest.open and works the fragment directly. It uses the toolbar's
 * Developer item, the "add ten pages" option and a card's debug dialog, and checks the settings
 * screen, the fragment's item lists or the toast that results.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.DebugBuildApplication;
import flipboard.testing.Screens;

@Config(application = DebugBuildApplication.class)
public class SectionDebugMenuTest extends AppTest {

    /** A section opens in a debug build; its toolbar's Developer item opens the developer tools, with links to labs, experiments, logs and the request log; the settings keep their Internal category. */
    @Test
    public void developerItemOpensTheDeveloperTools() throws Exception {
        // the section menu shows once the first run is done
        FlipboardManager.instance.clearFirstLaunch();
        // The section is opened only after the first-run flag is cleared, so the page header
        // builds the toolbar with its menu.
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        // Goes from the current flip view to its SectionPage, then through the header's composite
        // toolbar to the toolbar that is showing, whose menu holds the Developer item.
        FLToolbar toolbar = ((SectionPage) fragment.getFlipViews().getCurrentView().getChild()).header.getCompositeToolbar().activeToolbar;
        // performIdentifierAction returns true only when the item exists in this menu and its
        // action ran.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.developer_action_item, 0));
        // The Developer action starts the settings screen through the section's activity, so the
        // intent is read from that activity's shadow.
        Intent intent = Shadows.shadowOf(fragment.getActivity()).getNextStartedActivity();
        // The default of -1 makes a missing extra fail the check, since the extra must be exactly
        // 4.
        assertEquals(4, intent.getIntExtra("pref_section_key", -1));
        // Builds the settings screen from the captured intent, so it opens on the section that the
        // extra picks.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        FLPreferenceFragment developer = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // Each key is also the failure message, so a failing run names the link that is missing.
        for (String link : new String[] {"server_baseurl", "pref_key_labs", "pref_key_experiments", "pref_key_configure_logs", "pref_key_requests_log"}) {
            assertTrue(link, developer.findPreference(link) != null);
        }
        // A second settings screen, built without an intent, shows the default list, which must
        // still contain the Internal category.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference("pref_cat_internal") != null);
    }

    /** The debug "add ten pages" puts ten made-up items, once each, in front of the section's items. */
    @Test
    public void addTenPagesPutsTenItemsInFrontOfTheSection() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        // The page count before the action, so the wait below can tell when new pages have been
        // laid out.
        int pages = fragment.groups.size();
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.debug_add_ten_pages)));
        // the made-up refresh lands after two seconds, then its pages are laid out
        Accounts.waitFor(() -> fragment.groups.size() > pages && "fake-synthetic".equals(fragment.knownItems.get(0).service));
        // Counts the made-up items by their service name, so the count drops if any of them
        // appears twice.
        int synthetic = 0;
        for (FeedItem item : fragment.knownItems) {
            synthetic += "fake-synthetic".equals(item.service) ? 1 : 0;
        }
        assertEquals(10, synthetic);
        // The section's own item list does not grow; knownItems holds exactly those items plus the
        // ten made-up ones.
        assertEquals(fragment.section.getItems().size() + 10, fragment.knownItems.size());
    }

    /** "Check duplicates" in a card's debug options tells of a story that two pages show. */
    @Test
    public void checkDuplicatesTellsOfAStoryOnTwoPages() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        // the second page shows the first page's story again
        fragment.groups.get(1).items.add(fragment.groups.get(0).items.get(0));
        View card = (View) Screens.find(fragment.getFlipViews().getCurrentView(), ItemView.class);
        // the debug dialog's choice "Check duplicates"
        new SectionFragment$48(fragment, fragment.getFlipViews(), card).onClick(null, 5);
        // trim drops whitespace around the collected toast text, so only the message is compared.
        assertEquals("Duplicate item on page: 0 and 1", Screens.texts(ShadowToast.getLatestToast().getView()).trim());
    }
}
