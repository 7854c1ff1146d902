/*
 * Tests how a magazine or home feed section loads new and older items as the reader flips its
 * pages, and how one update request for several sections keeps each section's items apart. The
 * magazine tests first create a user and magazine on the test server and flip links into it with
 * `followedMagazine` and `flip`. They then open the section through `SectionFragmentTest` and drag
 * its flip views. Because loading runs in the background, each step waits with `Accounts.waitFor`
 * before asserting. The helpers `has` and `onPages` separate what the `Section` holds from what
 * the fragment's page groups show.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.MainActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class SectionRefreshTest extends AppTest {

    /** An item flipped elsewhere into a followed magazine shows after pulling the first page down; the reader stays on the first page and each item is on one page. */
    @Test
    public void pullingTheFirstPageDownShowsTheNewItems() throws Exception {
        // The second link is left out here and flipped in later, so after the refresh there is
        // exactly one item the first load could not have had.
        Magazine magazine = followedMagazine("c2@example.com", "https://first.example/kite", "https://third.example/kite", "https://fourth.example/kite", "https://fifth.example/kite");
        SectionFragment fragment = SectionFragmentTest.open(magazine.remoteid);
        // Wait for the first load, or the refresh below could race with it.
        Accounts.waitFor(() -> has(fragment, "first.example"));

        flip(magazine, "https://second.example/kite");
        // A positive drag on the first page pulls it down, which starts the refresh; a negative
        // drag flips forward.
        SectionFragmentTest.drag(fragment.getFlipViews(), 0.6f);
        // `has` only sees the `Section`'s items, which change before the pages are rebuilt, so
        // this alone does not show the item on screen.
        Accounts.waitFor(() -> has(fragment, "second.example"));
        // the refresh replaces the pages, so the new item is on them
        Accounts.waitFor(() -> onPages(fragment, "second.example") && !fragment.addingPages.get());
        // Both the flip views' index and the fragment's own `currentViewIndex` must stay 0; either
        // one moving would mean the refresh jumped the reader to another page.
        assertEquals(0, fragment.getFlipViews().getCurrentViewIndex());
        assertEquals(0, fragment.currentViewIndex);
        shownOnce(fragment);
    }

    /** Pulling the home feed's first page down, after an item there was read elsewhere, keeps its education page in its place, once; older items still page in. */
    @Test
    public void refreshingTheHomeFeedKeepsOneEducationPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // "android:switcher:" + pager id + ":0" is the tag a FragmentPagerAdapter gives its
        // fragment at position 0, which here is the home feed.
        SectionFragment home = (SectionFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
        Accounts.waitFor(() -> onPages(home, "Deep-sea survey maps a new field of hydrothermal vents"));
        // Marked read on the server only, so the app learns of it only through the refresh that
        // follows.
        Accounts.call(server, "/v1/social/markRead", "userid", FlipboardManager.instance.user.uid, "read", "sci-1");

        SectionFragmentTest.drag(home.getFlipViews(), 0.6f);
        Accounts.waitFor(() -> !has(home, "Deep-sea survey maps a new field of hydrothermal vents") && !home.addingPages.get());
        // older items still page in
        for (int i = 0; i < 20 && !onPages(home, "A weeknight soup from what is in the fridge"); i++) {
            SectionFragmentTest.drag(home.getFlipViews(), -0.6f);
            Accounts.waitFor(() -> !home.section.inProgress.get() && !home.addingPages.get());
        }
        // Fails if any item id sits on two pages, which would happen if the refresh kept old
        // groups next to the new ones.
        List<String> ids = shownOnce(home);
        assertTrue(ids.toString(), ids.contains("food-1"));
        // the server puts the education page third
        assertEquals(ids.toString(), "pagebox_education", home.groups.get(2).items.get(0).id);
    }

    /** The server sends a page of 30 items; flipping past the last page fetches the older one. */
    @Test
    public void flippingPastTheLastPageFetchesOlderItems() throws Exception {
        // 31 links, one more than the server's page of 30, so exactly one item can only come from
        // the older page.
        String[] urls = new String[31];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "https://n" + i + ".example/kite";
        }
        SectionFragment fragment = SectionFragmentTest.open(followedMagazine("c2b@example.com", urls).remoteid);
        // The first load stops at the server's page size of 30.
        Accounts.waitFor(() -> fragment.section.getItems().size() == 30);
        // `n0` was flipped first, so it is the item left off the first page. Up to 10 forward
        // flips let the fragment ask for the older page.
        for (int i = 0; i < 10 && !has(fragment, "n0.example"); i++) {
            SectionFragmentTest.drag(fragment.getFlipViews(), -0.6f);
        }
        assertTrue(has(fragment, "n0.example"));
    }

    /** Refreshed together with Travel, a section whose answer starts with a relogin item drops its later stories; Travel keeps its own three. */
    @Test
    public void storiesAfterAReloginLandInNoOtherSection() throws Exception {
        // The Timeline section's answer begins with a relogin item and then has a post, `tw-1`,
        // that must not be counted in Travel.
        serveWithSections("{remoteid: 'twitter/timeline', title: 'Timeline', service: 'twitter', items: [{type: 'relogin', id: 'expired', service: 'twitter'}, {type: 'post', id: 'tw-1', title: 'A tweet'}]}");
        Section travel = new Section("flipboard/topic%2Ftravel", "Travel", "flipboard", null, false);
        // one request for both, as the contents grid's pull to refresh makes it
        FlipboardManager.instance.createUpdateRequest(FlipboardManager.instance.user, true)
                .addSection(travel, null, null).addSection(new Section("twitter/timeline", "Timeline", "twitter", null, false), null, null).submit();
        Accounts.waitFor(() -> !travel.inProgress.get());
        // Travel has exactly its own three items; a fourth would be the tweet from the other
        // section.
        assertEquals(3, travel.getItems().size());
    }

    /** A magazine of the user with the links flipped into it, which the user follows. */
    private Magazine followedMagazine(String email, String... urls) {
        // A fresh user, so `magazines.get(0)` below is the magazine created next.
        Accounts.signUp(email);
        Accounts.createMagazine("Kites");
        Magazine magazine = FlipboardManager.instance.user.magazines.get(0);
        // The links are flipped in the given order before the user follows the magazine, so they
        // are there for the first load.
        for (String url : urls) {
            flip(magazine, url);
        }
        // Following the magazine adds a new `Section` with its remote id. The wait until
        // `inProgress` clears makes callers start with the items already loaded.
        Section section = FlipboardManager.instance.user.addSection(new Section(magazine.remoteid, magazine.title, "flipboard", null, false), true, true, "test");
        Accounts.waitFor(() -> !section.inProgress.get());
        return magazine;
    }

    /** The ids of the items on the pages, checked to be on one page each. */
    private static List<String> shownOnce(SectionFragment fragment) {
        // Walks the groups in page order and returns the ids in that order; it asserts that each
        // id appears once, naming the repeated one.
        List<String> ids = new ArrayList<>();
        for (Group group : fragment.groups) {
            for (FeedItem item : group.items) {
                assertTrue("twice: " + item.id, !ids.contains(item.id));
                ids.add(item.id);
            }
        }
        return ids;
    }

    /** Whether a page shows the item with the title. */
    private static boolean onPages(SectionFragment fragment, String title) {
        for (Group group : fragment.groups) {
            for (FeedItem item : group.items) {
                if (title.equals(item.getTitle())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks in the `Section`'s item list rather than the pages, so it turns true as soon as items
     * arrive, before pages are built for them.
     */
    private static boolean has(SectionFragment fragment, String title) {
        for (FeedItem item : fragment.section.getItems()) {
            if (title.equals(item.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flips a link into the magazine on the test server as the current user, with an empty
     * message.
     */
    private void flip(Magazine magazine, String url) {
        Accounts.call(server, "/v1/social/compose", "userid", FlipboardManager.instance.user.uid, "service", "flipboard",
                "target", magazine.magazineTarget, "url", url, "message", "");
    }
}
