/*
 * Tests the list of a connected service's sections. Each test connects a service through
 * loginWithService and waits for the SUCCEEDED message. It opens the social networks screen in
 * list mode, fragment type 2 with key_social_networks_is_settings false, and taps row 1, the
 * connected service. That replaces the content frame with a ServiceListFragment. The tests then
 * read its rows, open folders and feeds, page in a long list, or disconnect the service from the
 * toolbar menu, counting the test server's requests. openServiceList and openedList hold the
 * shared steps.
 */
package flipboard.gui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.gui.ContentDrawerView;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class ServiceListFragmentTest extends AppTest {

    @Test
    public void opensTheServiceListFromTheAccountsAndSignsOutOfTheService() throws Exception {
        // Holds the last message the login callback delivers, so the polling lambda can read it.
        AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.loginWithService("twitter", "tw-token", null, "test", (sender, m, data) -> message.set(m));
        Accounts.waitFor(() -> message.get() == FlipboardManager.CreateAccountMessage.SUCCEEDED);
        assertNotNull(FlipboardManager.instance.user.getAccountForService("twitter"));

        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)
                        .putExtra("key_social_networks_is_settings", false)).setup().get();
        SocialNetworksFragment networks = (SocialNetworksFragment) activity.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        // Two rows are awaited, the add-account row and the connected service at position 1, which
        // the tap below opens.
        Accounts.waitFor(() -> networks.adapter.getCount() == 2);
        ((ListView) networks.getView()).performItemClick(null, 1, 1);
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(flipboard.app.R.id.content_frame);
        assertTrue(shown instanceof ServiceListFragment);
        ServiceListFragment list = (ServiceListFragment) shown;
        assertEquals("twitter", list.serviceId);
        // Exactly one section-list request shows the fragment fetched the service's lists once.
        Accounts.waitFor(() -> server.requestCount("social/sectionList") == 1);

        // The menu item and the dialog button are chosen by raw resource ids; the confirmation
        // must be clicked before the disconnect goes out.
        list.toolbar.getMenu().performIdentifierAction(2131886107, 0);
        idle();
        Screens.clickInDialog(activity.getString(2131362415));
        // The account disappears only after the server answers, so its removal is polled for.
        Accounts.waitFor(() -> FlipboardManager.instance.user.getAccountForService("twitter") == null);
        assertTrue(activity.isFinishing());
        assertEquals(1, server.requestCount("flipboard/disconnect"));
        assertNull(FlipboardManager.instance.user.getAccountForService("twitter"));
    }

    /** A folder of the service's list opens its page, and a feed there opens its section. */
    @Test
    public void aFolderOpensItsPageAndAFeedOpensItsSection() throws Exception {
        GenericFragmentActivity activity = openServiceList("rss");
        ListView rows = openedList(activity, 2);
        // Screens.texts joins row texts with a newline after each. There are two rows here, and
        // row 1 is a folder whose tap shows a one-row list.
        assertEquals("City News\nDesks\n", Screens.texts(rows));
        rows.performItemClick(null, 1, 1);
        rows = openedList(activity, 1);
        assertEquals("Harbour Desk\n", Screens.texts(rows));
        rows.performItemClick(null, 0, 0);
        Intent section = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionTabletActivity.class.getName(), section.getComponent().getClassName());
        // The feed's section id is its escaped source path.
        assertEquals("flipboard/source%2Fharbourdesk", section.getStringExtra("sid"));
    }

    /** A service with more lists than fit a page pages in the rest at the list's end, and no more past it. */
    @Test
    public void aLongListPagesInItsLaterRowsAtItsEnd() throws Exception {
        // 23 lists: the first page shows 20 rows, and the remaining 3 must be paged in.
        String[] lists = new String[23];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = "{remoteid: 'twitter/list" + i + "', title: 'List " + i + "', service: 'twitter'}";
        }
        serveWithSections(lists);
        ListView rows = openedList(openServiceList("twitter"), 20);
        // Selecting row 19, the last of the first page, reaches the list's end and must load the
        // rest; the wait holds until all 23 rows are there.
        rows.setSelection(19);
        Accounts.waitFor(() -> rows.getCount() == 23);
        // Selecting the new last row must not fetch again: two requests in all, one for each page.
        rows.setSelection(22);
        idle();
        assertEquals(2, server.requestCount("social/sectionList"));
    }

    /** Connects the service, opens the connected accounts (list mode) and taps the service. */
    private GenericFragmentActivity openServiceList(String service) {
        AtomicReference<Object> message = new AtomicReference<>();
        FlipboardManager.instance.loginWithService(service, service + "-token", null, "test", (sender, m, data) -> message.set(m));
        Accounts.waitFor(() -> message.get() == FlipboardManager.CreateAccountMessage.SUCCEEDED);
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 2)
                        .putExtra("key_social_networks_is_settings", false)).setup().get();
        SocialNetworksFragment networks = (SocialNetworksFragment) activity.getSupportFragmentManager().findFragmentByTag("generic_fragment_type");
        // The wait needs at least the add row and the connected service before row 1 can be
        // tapped.
        Accounts.waitFor(() -> networks.adapter.getCount() > 1);
        ((ListView) networks.getView()).performItemClick(null, 1, 1);
        return activity;
    }

    /** The rows of the service list shown now, once its page has come. */
    private ListView openedList(GenericFragmentActivity activity, int rows) {
        idle();
        ServiceListFragment list = (ServiceListFragment) activity.getSupportFragmentManager().findFragmentById(flipboard.app.R.id.content_frame);
        ContentDrawerView view = (ContentDrawerView) list.getView();
        // rows is the exact count the caller expects: 2 at the top of the list in the folder test,
        // 1 inside its folder.
        Accounts.waitFor(() -> view.listView.getCount() == rows);
        return view.listView;
    }
}
