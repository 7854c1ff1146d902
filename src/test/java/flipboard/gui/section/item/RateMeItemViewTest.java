/*
 * Tests the rate card in the home feed: how it is earned, what its yes and no answers do, and that
 * a recent crash keeps it away. `openRateCard` sets the shared `SectionFragment.sharedFlag` by
 * opening five items in the detail view. It then opens the home feed, where the flag is taken once
 * the first pages load, and flips until a page holds a `RateMeItemView`. The yes and no tests
 * start from that card and check the started activity, the stored `rate_state` and the card's
 * layout after it redraws.
 */
package flipboard.gui.section.item;

import flipboard.testing.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.activities.DetailActivity;
import flipboard.activities.MainActivity;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.util.HappyUser;

public class RateMeItemViewTest extends AppTest {

    /**
     * Opens items in the detail view until the reader counts as doing well (HappyUser), then flips
     * the home feed to the rate card.
     */
    static RateMeItemView openRateCard() throws Exception {
        // The app download URL comes with the server's config, which loads in the background, so
        // the flow starts only once it is in.
        Accounts.waitFor(() -> FlipboardManager.instance.getConfigSetting().AppDownloadURL != null);
        SectionFragmentTest.open(SectionFragmentTest.SCIENCE);
        // Five detail opens of `sci-1` to `sci-5`. The flag is still clear before each one and set
        // only after the fifth, so five is the threshold the test pins down.
        for (int i = 1; i <= 5; i++) {
            assertFalse(SectionFragment.sharedFlag.get());
            Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("sid", SectionFragmentTest.SCIENCE)
                    .putExtra("extra_current_item", "sci-" + i)).setup();
        }
        assertTrue(SectionFragment.sharedFlag.get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SectionFragment home = (SectionFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
        // At least two pages must exist before the flag is taken.
        Accounts.waitFor(() -> home.flipViews != null && home.flipViews.getNumberOfPages() >= 2);
        // the flag is taken when the first pages are in: the card then waits for the next pages
        Accounts.waitFor(() -> !SectionFragment.sharedFlag.get());
        FlipTransitionViews views = home.flipViews;
        RateMeItemView card = null;
        // Up to 40 flips. Each time every page is searched, not just the shown one, since the card
        // can sit on a page that is built but not current.
        for (int flip = 0; flip < 40 && card == null; flip++) {
            for (int i = 0; i < views.getNumberOfPages() && card == null; i++) {
                card = Screens.find(views.getPage(i), RateMeItemView.class);
            }
            if (card == null) {
                // pages are added as the reader nears the end; at the last page flip back and on again
                boolean last = views.getCurrentViewIndex() == views.getNumberOfPages() - 1;
                SectionFragmentTest.drag(views, last ? 0.6f : -0.6f);
            }
        }
        assertNotNull("no rate card", card);
        return card;
    }

    @Test
    public void yesOpensTheAppsStorePage() throws Exception {
        RateMeItemView card = openRateCard();
        // `idle()` lets the click's posted work run before the started activity is read.
        card.yesButton.performClick();
        idle();
        Intent store = Shadows.shadowOf((Activity) card.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=flipboard.app", store.getDataString());
        // The answer is stored under `rate_state`, so the card's state survives beyond this view.
        assertEquals("yes", FlipboardManager.instance.sharedPreferences.getString("rate_state", null));
        // a second later the card thanks the reader: its two lines one under the other
        Accounts.waitFor(() -> card.afterBottomTextView.getVisibility() == View.VISIBLE && !card.isLayoutRequested());
        assertTrue(card.afterBottomTextView.getTop() >= card.afterTopTextView.getBottom());
    }

    @Test
    public void noOffersSupportWhichOpensTheHelpPage() throws Exception {
        RateMeItemView card = openRateCard();
        // Answering no stores "no" and shows the support link instead of leaving the store.
        card.noButton.performClick();
        idle();
        assertEquals("no", FlipboardManager.instance.sharedPreferences.getString("rate_state", null));
        assertEquals(View.VISIBLE, card.supportText.getVisibility());
        // the support link shows its text under the answer's line
        Accounts.waitFor(() -> !card.isLayoutRequested());
        assertEquals("Contact support", card.supportText.getText().toString());
        assertTrue(card.supportText.getTop() >= card.afterTopTextView.getBottom());
        card.supportText.performClick();
        idle();
        Intent help = Shadows.shadowOf((Activity) card.getContext()).getNextStartedActivity();
        // The help page opens inside the app's own `DetailActivity`, with its address passed in
        // the `detail_open_url` extra.
        assertEquals(DetailActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example.com/account", help.getStringExtra("detail_open_url"));
    }

    /** After a crash in the last week, opened items do not ask for a rating. */
    @Test
    public void aRecentCrashKeepsTheCardAway() {
        // The five item opens match the count that sets the flag in `openRateCard`, so only the
        // crash can explain the flag staying clear.
        HappyUser.onCrash();
        for (int i = 0; i < 5; i++) {
            HappyUser.onItemOpened();
        }
        assertFalse(SectionFragment.sharedFlag.get());
    }
}
