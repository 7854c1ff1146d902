/*
 * Signs a new account up, opens the science section and, once its first story is on screen, opens
 * that story's mute options and picks the mute-item choice. It then checks three effects. The
 * user's local state lists the story's source domain as muted. The page shows the muted message
 * and no title of a story from that domain. The server's getState answer for the user comes to
 * contain the domain.
 */
package flipboard.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.util.SocialHelper;

public class MuteSourceDomainChangeTest extends AppTest {

    @Test
    public void lessLikeThisMutesTheSourceDomainAndTheServerKeepsIt() throws Exception {
        String uid = Accounts.signUp("muter@example.com");
        User user = FlipboardManager.instance.user;
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        // The wait makes sure the mute dialog acts on a story that has been drawn, so the page
        // check below compares against a page that showed it.
        Accounts.waitFor(() -> Screens.texts(activity.sectionFragment.getView()).contains(item.getTitle()));

        SocialHelper.showMuteOptions(activity, section, item);
        idle();
        Screens.clickInDialog(activity.getString(R.string.dialog_mute_item));

        // Checked at once, with no wait: clickInDialog has already run the main-thread work the
        // tap queued, so the local state must change within that work.
        assertTrue(user.userState.state.data.mutedSourceDomains.contains(item.sourceDomain));
        // every story of the source on the page shows the message in its place
        idle();
        String page = Screens.texts(activity.sectionFragment.getView());
        assertTrue(page, page.contains(activity.getString(R.string.source_muted_message)));
        for (FeedItem each : section.getItems()) {
            // A title fails the check only when its story shares the muted source domain, so
            // stories from other sources may still show.
            assertFalse(page, item.sourceDomain.equals(each.sourceDomain) && page.contains(each.getTitle()));
        }
        // The state push to the server is not immediate, so the server's getState answer is polled
        // through waitFor until its text contains the domain.
        Accounts.waitFor(() -> Social.get(server, "flipboard/getState", uid, null).toString().contains(item.sourceDomain));
    }
}
