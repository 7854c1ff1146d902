/*
 * Drives a magazine's contributor removal end to end against the test server. An owned magazine
 * gets one accepted contributor, and its contributors screen is opened through the generic
 * fragment host. A row is then removed, restored with undo, removed again and sent by a
 * pause/resume cycle. The two helpers share the fragment's list view: row() lays it out again
 * before each lookup, and clickAction() lets the main looper run before and after each snackbar
 * action, so they have to be called in the order the test uses.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Users;

public class MagazineContributorsFragmentTest extends AppTest {

    @Test
    public void contributorIsRemovedAfterUndoWindow() {
        final Section section = MagazinePreferencesActivityTest.ownMagazine("e4@example.com");
        String owner = FlipboardManager.instance.user.uid;
        String target = section.tocSection.magazineTarget;
        // a second account accepts the owner's invite
        String helper = Users.createAccount(server, "helper@example.com", "");
        String link = Accounts.call(server, "/v1/social/shortenSection", "userid", owner, "sectionid", section.tocSection.remoteid, "createAction", "inviteToContribute").get("sectionLink").getAsString();
        // The invite token is everything after "inviteToken=" in the shortened link; that marker
        // is 12 characters long, so the offset lands just past it.
        Accounts.call(server, "/v1/curator/acceptContributorInvite", "userid", helper, "target", target, "token", link.substring(link.indexOf("inviteToken=") + 12));
        section.fetchUpdate(true, null, null);
        // Waiting here makes sure the contributors screen below opens with exactly one contributor
        // in the section.
        Accounts.waitFor(() -> section.contributors != null && section.contributors.size() == 1);

        Intent intent = GenericFragmentActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Garden", 16);
        intent.putExtra("extra_section_id", section.tocSection.remoteid);
        org.robolectric.android.controller.ActivityController<GenericFragmentActivity> controller = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup();
        GenericFragmentActivity activity = controller.get();
        MagazineContributorsFragment fragment = (MagazineContributorsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // With the one contributor the adapter holds four rows, and row() later takes child 3, the
        // last of them.
        assertEquals(4, fragment.adapter.getCount());
        // A ListView creates its child views only once it is measured and laid out, so without
        // these calls getChildAt would return null.
        fragment.contributorsListView.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        fragment.contributorsListView.layout(0, 0, 1080, 1920);

        // long press the contributor, confirm, then undo: the row comes back
        row(fragment).performLongClick();
        clickAction();
        assertEquals(3, fragment.adapter.getCount());
        clickAction();
        assertEquals(4, fragment.adapter.getCount());

        // remove again and leave the screen while the undo offer shows: the removal is sent on return
        row(fragment).performLongClick();
        clickAction();
        controller.pause().resume();
        // The pause/resume cycle sends the removal that was on hold, so none is left pending.
        assertEquals(null, fragment.pendingRemoval);
        Accounts.waitFor(() -> section.contributors.isEmpty());
        // read back from the server
        section.contributors = null;
        // The local list was cleared just above, so the wait below can pass only on a fresh answer
        // from the server, not on the list the screen emptied.
        section.fetchUpdate(true, null, null);
        Accounts.waitFor(() -> section.contributors != null && section.contributors.isEmpty());
    }

    /**
     * Laying the list out again makes it rebuild its children after the adapter count changed, so
     * child 3 is the current row and not a stale view.
     */
    private static View row(MagazineContributorsFragment fragment) {
        fragment.contributorsListView.layout(0, 0, 1080, 1920);
        return fragment.contributorsListView.getChildAt(3);
    }

    private static void clickAction() {
        // Idling first lets the snackbar posted by the previous step appear. Idling afterwards
        // lets the action's handler update the adapter before the caller asserts the count.
        idle();
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        View action = snackbar.findViewById(com.nispok.snackbar.R.id.sb__action);
        action.performClick();
        idle();
    }
}
