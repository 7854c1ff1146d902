package flipboard.gui.section;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class SectionRefreshTest extends AppTest {

    /** C2: an item flipped elsewhere into a followed magazine shows on its page after pulling the first page down. */
    @Test
    public void pullingTheFirstPageDownShowsTheNewItems() throws Exception {
        Magazine magazine = followedMagazine("c2@example.com", "https://first.example/kite");
        SectionFragment fragment = SectionFragmentTest.open(magazine.remoteid);
        Accounts.waitFor(() -> has(fragment, "first.example"));

        flip(magazine, "https://second.example/kite");
        SectionFragmentTest.drag(fragment.getFlipViews(), 0.6f);
        Accounts.waitFor(() -> has(fragment, "second.example"));
        // the refresh replaces the pages, so the new item is on them
        Accounts.waitFor(() -> SectionFragmentTest.findCard(fragment.getFlipViews().getCurrentView()) != null
                && "second.example".equals(((FeedItem) SectionFragmentTest.findCard(fragment.getFlipViews().getCurrentView()).getTag()).getTitle()));
    }

    /** C2: the server sends a page of 30 items; flipping past the last page fetches the older one. */
    @Test
    public void flippingPastTheLastPageFetchesOlderItems() throws Exception {
        String[] urls = new String[31];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = "https://n" + i + ".example/kite";
        }
        SectionFragment fragment = SectionFragmentTest.open(followedMagazine("c2b@example.com", urls).remoteid);
        Accounts.waitFor(() -> fragment.section.getItems().size() == 30);
        for (int i = 0; i < 10 && !has(fragment, "n0.example"); i++) {
            SectionFragmentTest.drag(fragment.getFlipViews(), -0.6f);
        }
        assertTrue(has(fragment, "n0.example"));
    }

    /** A magazine of the user with the links flipped into it, which the user follows. */
    private Magazine followedMagazine(String email, String... urls) {
        Accounts.signUp(email);
        Accounts.createMagazine("Kites");
        Magazine magazine = FlipboardManager.instance.user.magazines.get(0);
        for (String url : urls) {
            flip(magazine, url);
        }
        Section section = FlipboardManager.instance.user.addSection(new Section(magazine.remoteid, magazine.title, "flipboard", null, false), true, true, "test");
        Accounts.waitFor(() -> !section.inProgress.get());
        return magazine;
    }

    private static boolean has(SectionFragment fragment, String title) {
        for (FeedItem item : fragment.section.getItems()) {
            if (title.equals(item.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void flip(Magazine magazine, String url) {
        Accounts.call(this, "/v1/social/compose", "userid", FlipboardManager.instance.user.uid, "service", "flipboard",
                "target", magazine.magazineTarget, "url", url, "message", "");
    }
}
