/*
 * Signs up, opens a section and shows the share sheet for its first item. The email entry is found
 * by scanning each cell of the sheet's share grid for an email AccountItem tag. Clicking it goes
 * through the fragment's own onItemClick. The test then waits for a chooser and checks that the
 * wrapped send intent is an email whose text holds a short link on the mock server.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Shadows;

import flipboard.app.R;
import flipboard.gui.FLGridView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class ItemShareOptionsFragmentTest extends AppTest {

    @Test
    public void emailEntryOfTheActionSheetSendsTheItemWithAShortLink() throws Exception {
        Accounts.signUp("sharer@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);

        SocialHelper.showShareOptions(item, section, UsageEvent.SocialActionNavFrom.layout, activity);
        idle();
        // The sheet is looked up by the tag it is added under; the idle above lets the fragment
        // transaction commit first.
        ItemShareOptionsFragment sheet = (ItemShareOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("item_share_options");
        assertNotNull(sheet);
        android.widget.ListView actions = (android.widget.ListView) sheet.getView().findViewById(R.id.item_action_options);
        // The grid of share targets sits inside the first row of the action list, so that row's
        // view is built straight from the adapter.
        FLGridView grid = (FLGridView) actions.getAdapter().getView(0, null, actions).findViewById(R.id.item_share_options);
        // -1 means not found; the loop stops at the first email cell, so email holds the lowest
        // matching position.
        int email = -1;
        for (int i = 0; i < grid.getAdapter().getCount() && email < 0; i++) {
            Object tag = grid.getAdapter().getView(i, null, grid).getTag();
            if (tag instanceof AccountItem && ((AccountItem) tag).type == AccountItem.Type.email) {
                email = i;
            }
        }
        assertTrue(email >= 0);
        // A fresh cell is built for the click because the views made during the scan were not
        // kept.
        View cell = grid.getAdapter().getView(email, null, grid);
        sheet.onItemClick(grid, cell, email, email);

        Accounts.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser; the mail intent itself rides in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(server.getBaseUrl() + "/s/"));
    }
}
