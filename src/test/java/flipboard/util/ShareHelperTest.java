/*
 * Signs up, creates a magazine and opens it from a TOCActivity. It then asks ShareHelper to invite
 * contributors and checks that the toast shows a link under the test server's section path
 * carrying an inviteToken parameter.
 */
package flipboard.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.TOCActivity;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.toolbox.usage.UsageEvent;

public class ShareHelperTest extends AppTest {

    /** Sharing a magazine's link gets its invite link from the server and shows it. */
    @Test
    public void sharedLinkIsTheServersShortLink() {
        Accounts.signUp("e3@example.com");
        Accounts.createMagazine("Garden");
        TOCActivity activity = Robolectric.buildActivity(TOCActivity.class).setup().get();
        ActivityUtil.openMagazine(activity, flipboard.service.FlipboardManager.instance.user.magazines.get(0), "profile");
        // The section is looked up by the magazine's remoteid after openMagazine, so
        // inviteContributors receives the user's section object.
        Section section = flipboard.service.FlipboardManager.instance.user.findSection(flipboard.service.FlipboardManager.instance.user.magazines.get(0).remoteid);

        ShareHelper.inviteContributors(activity, section, false, UsageEvent.InviteFrom.magazine_menu);
        Accounts.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text is also the failure message, so a wrong link appears in the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(server.getBaseUrl() + "/section/") && ShadowToast.getTextOfLatestToast().contains("inviteToken="));
    }
}
