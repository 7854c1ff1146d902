/*
 * Checks the monthly free-article meter of the ledger service. Reads are counted per period, and
 * an interstitial says how many free articles are used. Once they are gone, a road block shows the
 * partner's page. In a debug build the service logo resets the meter, and a new period restores
 * access. Before each test, openLedger clears MeteringHelper's cached preferences and waits for
 * the services config. openFirstArticle opens the source's first card in a detail screen whose
 * pages are flipped by dragging. The third test calls MeteringHelper directly with the source's
 * items and moves start_of_period back a month.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import flipboard.activities.DetailActivity;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.DebugBuildApplication;

public class MeteringHelperTest extends AppTest {
    /** A metered partner's source in the stand-in server's data: two free articles a month. */
    static final String LEDGER = "ledger/feed%2Ffront";

    private Section ledger;
    private DetailActivity detail;

    @Before
    public void openLedger() {
        // the helper keeps the preferences of the process's first application; each test has a new one
        MeteringHelper.preferencesByService = null;
        // the partner's metering terms come with the services file, which the app fetches from the server
        Accounts.waitFor(() -> !FlipboardManager.instance.getConfigServices().isEmpty());
        // Built fresh for each test. Only the third test fetches its items; the others open the
        // source by id. Counts and preferences are keyed by the service name ledger.
        ledger = new Section(LEDGER, "The Daily Ledger", "ledger", null, false);
    }

    /** The partner's first article, opened from its source; answers the detail screen's pages. */
    private FlipTransitionViews openFirstArticle() throws Exception {
        // commit, not apply, writes the preference before the section and detail screen are built.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("detail_to_detail_on_phone", true).commit();
        // the partner's source opened by its id alone, as a link opens it
        SectionFragment fragment = SectionFragmentTest.open(LEDGER);
        // The tapped card's intent names the detail class, possibly a DetailActivity subclass, so
        // the type is taken from the intent rather than fixed.
        Intent intent = SectionFragmentTest.tapCard(fragment);
        @SuppressWarnings("unchecked")
        Class<? extends DetailActivity> type = (Class<? extends DetailActivity>) Class.forName(intent.getComponent().getClassName());
        detail = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        // The first child of the content view must be the FlipTransitionViews; anything else makes
        // the cast throw.
        return (FlipTransitionViews) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void readingPastTheFreeArticlesShowsTheRoadBlock() throws Exception {
        FlipTransitionViews views = openFirstArticle();
        // the first article used one of the two; the next page tells so before the second
        SectionFragmentTest.drag(views, -0.6f);
        // Each drag of 0.6 of a page towards the next page moves one page forward in these tests.
        Interstitial interstitial = (Interstitial) views.getCurrentView().getChild();
        assertEquals("1 of 2 free articles this month from The Daily Ledger", interstitial.label.getText().toString());
        SectionFragmentTest.drag(views, -0.6f);
        // After the second article the count is 2, equal to the allowance, so the next article has
        // no access.
        assertEquals(2, MeteringHelper.getItemsReadThisPeriod(detail, "ledger"));
        // the third article is blocked: the partner's page for readers without an account stands in its place
        SectionFragmentTest.drag(views, -0.6f);
        assertTrue(views.getCurrentView().getChild() instanceof RoadBlock);
        WebView page = (WebView) ((ViewGroup) views.getCurrentView().getChild()).getChildAt(0);
        // The road block's web view got its page through loadDataWithBaseURL, so the message is
        // checked in the data it was given.
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You have read your free articles this month"));
        int at = views.getCurrentViewIndex();
        SectionFragmentTest.drag(views, -0.6f);
        // The index is unchanged after another drag, so the road block cannot be flipped past.
        assertEquals(at, views.getCurrentViewIndex());
        // The count stays at 2 because the blocked article was never read.
        assertEquals(2, MeteringHelper.getItemsReadThisPeriod(detail, "ledger"));
    }

    /** In a debug build the partner's logo on the interstitial clears its metering data and closes the article. */
    @Test
    @Config(application = DebugBuildApplication.class)
    public void meteringLogoClearsTheMeteringData() throws Exception {
        // @Config runs this test under DebugBuildApplication, because the logo reset works only in
        // a debug build.
        FlipTransitionViews views = openFirstArticle();
        SectionFragmentTest.drag(views, -0.6f);
        // Only the first article is counted so far. The drag shows the interstitial whose logo is
        // clicked next.
        assertEquals(1, MeteringHelper.getItemsReadThisPeriod(detail, "ledger"));
        ((Interstitial) views.getCurrentView().getChild()).serviceLogo.performClick();
        assertEquals(0, MeteringHelper.getItemsReadThisPeriod(detail, "ledger"));
        // The click also closes the article screen, not only the count.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void readsCountOnceAndANewPeriodRestoresTheFreeArticles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fetches the source's items over the network. At least three are needed: items 0 and 1
        // are read, and item 2 is left unread.
        ledger.fetchUpdate(true, null, null);
        Accounts.waitFor(() -> ledger.getItems().size() >= 3);
        List<FeedItem> items = ledger.getItems();
        MeteringHelper.recordRead(context, items.get(0));
        MeteringHelper.recordRead(context, items.get(1));
        // Reading item 0 again leaves the count at 2, because a read counts once per item within a
        // period.
        MeteringHelper.recordRead(context, items.get(0));
        assertEquals(2, MeteringHelper.getItemsReadThisPeriod(context, "ledger"));
        // Item 0 was already read, so it stays FULL even with the allowance used up.
        assertEquals(MeteringHelper$AccessType.FULL, MeteringHelper.getAccessType(context, items.get(0)));
        // Item 2 is unread and both free reads are used, so it gets NONE.
        assertEquals(MeteringHelper$AccessType.NONE, MeteringHelper.getAccessType(context, items.get(2)));
        // the period began last month
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // The preferences file is named shared_prefs_metering_ plus the service name. commit
        // writes the moved start before the next query.
        context.getSharedPreferences("shared_prefs_metering_ledger", Context.MODE_PRIVATE).edit().putLong("start_of_period", lastMonth.getTimeInMillis()).commit();
        // Once the stored start is moved a month back, the same unread item becomes COUNTED and
        // the count reads 0.
        assertEquals(MeteringHelper$AccessType.COUNTED, MeteringHelper.getAccessType(context, items.get(2)));
        assertEquals(0, MeteringHelper.getItemsReadThisPeriod(context, "ledger"));
    }
}
