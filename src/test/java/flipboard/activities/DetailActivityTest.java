/*
 * Opens the item detail screen from a section card and checks three behaviours: flipping between
 * the section's items, opening comments from the toolbar, and rendering an RSS item's text in an
 * overridden HTML template. openFromSection is shared: it opens a section through
 * SectionFragmentTest, taps a card, and builds whichever DetailActivity subclass the resulting
 * intent names. It idles the looper before handing the activity back.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;

public class DetailActivityTest extends AppTest {

    @SuppressWarnings("unchecked")
    static DetailActivity openFromSection() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        Intent intent = SectionFragmentTest.tapCard(fragment);
        // The tap may start a DetailActivity subclass, so the class is resolved from the intent's
        // component name rather than assumed. The unchecked cast is what the suppression covers.
        Class<? extends DetailActivity> type = (Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window so views get real sizes; the flip gestures below depend on
        // a non-zero width and height.
        DetailActivity detail = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return detail;
    }

    @Test
    public void flippingMovesBetweenTheSectionsItems() throws Exception {
        // on phones the detail view flips between items with this lab setting (tablets always do)
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("detail_to_detail_on_phone", true).commit();
        DetailActivity detail = openFromSection();
        FlipTransitionViews views = detail.flipViews;
        String first = detail.currentItem2.id;
        int start = views.getCurrentViewIndex();
        // This layout summary is used only as the assertion message, so a failed flip reports the
        // page count, position and view size.
        String before = "pages " + views.getNumberOfPages() + " at " + start + " size " + views.getWidth() + "x" + views.getHeight();
        // A drag of -0.6 of the width moves forward one page and changes the current item. The
        // +0.6 drag below returns to both the starting index and the first item.
        SectionFragmentTest.drag(views, -0.6f);
        assertEquals(before, start + 1, views.getCurrentViewIndex());
        assertNotEquals(first, detail.currentItem2.id);
        SectionFragmentTest.drag(views, 0.6f);
        assertEquals(start, views.getCurrentViewIndex());
        assertEquals(first, detail.currentItem2.id);
    }

    @Test
    public void commentsOpenFromTheDetailToolbarAndShowTheServersComments() throws Exception {
        // The comment is posted under a second account, so it appears as another reader's comment
        // on the signed-up user's screen.
        String other = Users.createAccount(server, "commenter@example.com", "Other Reader");
        Accounts.signUp("reader@example.com");
        // signing up from the first-run screen ends the first run: the detail toolbar then offers like
        FlipboardManager.instance.clearFirstLaunch();
        DetailActivity detail = openFromSection();
        // The reply is attached to the id of the item currently open, so the comments card for
        // that item has it to show.
        Social.get(server, "social/reply", other, "oid=" + detail.currentItem2.id + "&text=Nice+vents");
        FLToolbar toolbar = Screens.find(detail.getWindow().getDecorView(), FLToolbar.class);
        // Triggers the toolbar's comment action as a menu tap would; that action starts
        // SocialCardActivity rather than changing the detail screen.
        toolbar.getMenu().performIdentifierAction(R.id.comment_action_item, 0);
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(SocialCardActivity.class.getName(), intent.getComponent().getClassName());
        SocialCardActivity card = Robolectric.buildActivity(SocialCardActivity.class, intent).setup().get();
        // the comments are fetched on a request thread; the detail toolbar learns of them on the main thread
        Accounts.waitFor(() -> Screens.find(card.getWindow().getDecorView(), "Nice vents") != null);
    }

    /** An RSS item's text shows in the HTML template that the developer screen's override names. */
    @SuppressWarnings("unchecked")
    @Test
    public void rssTextShowsInTheOverriddenTemplate() throws Exception {
        // a page of the stand-in server serves as the template
        FlipboardManager.instance.sharedPreferences.edit().putString("override_rss_html", server.getBaseUrl() + "/flipmag/food-4").commit();
        // The override preference is set before the section opens, so the detail view reads the
        // template URL when it builds the page.
        SectionFragment fragment = SectionFragmentTest.open(FeedActivityMenuTest.CITY_NEWS);
        // Every item gets RSS text and a base URL, so whichever card tapCard picks is shown
        // through RssDetailView.
        for (FeedItem item : fragment.section.getItems()) {
            item.rssText = "<p>Full text from the feed</p>";
            item.rssBaseURL = "https://citynews.example.com/";
        }
        Intent intent = SectionFragmentTest.tapCard(fragment);
        DetailActivity detail = Robolectric.buildActivity((Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible().get();
        idle();
        android.webkit.WebView page = Screens.find(Screens.find(detail.getWindow().getDecorView(), RssDetailView.class), android.webkit.WebView.class);
        // The HTML is loaded asynchronously through loadDataWithBaseURL, so the test polls the
        // shadow until a load has been recorded.
        Accounts.waitFor(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page must carry a title element from the template, with the feed text placed
        // directly before the closing body tag.
        assertTrue(html, html.contains("<title>") && html.contains("<p>Full text from the feed</p></body>"));
    }
}
