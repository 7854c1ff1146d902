/*
 * Two tests of the signed-in user's state. The first adds two followed sections locally and polls
 * the server through the app's own UserStateRequest until a non-empty state comes back. It then
 * checks that both section ids and a positive revision are there. The second serves an extra
 * twitter timeline section whose only item is a relogin item and fetches it twice. It checks that
 * one dialog choice starts ServiceLoginActivity for twitter and the other only closes the dialog.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.model.TocSection;
import flipboard.model.UserState;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class UserTest extends AppTest {

    @Test
    public void followedSectionsArePushedAndReadBack() throws Exception {
        FlipboardManager fm = FlipboardManager.instance;
        Accounts.signUp("reader@example.com");
        User user = fm.user;
        assertTrue(user.isUidSet());

        user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), true, false, "test");
        user.addSection(new Section("flipboard/topic%2Ffood", "Food", "flipboard", null, false), true, false, "test");

        // the push goes out 5 s after the last change; read the state back from the server
        final AtomicReference<UserState> read = new AtomicReference<>();
        // Eight tries, each sleeping 1.5 s, give about 12 s plus each try's wait, which is longer
        // than the 5 s push delay. A state read before the push arrives is empty, so the loop goes
        // on.
        for (int tries = 0; tries < 8; tries++) {
            Thread.sleep(1500);
            idle();
            final AtomicReference<UserState> answer = new AtomicReference<>();
            // Each try has its own AtomicReference, so a late answer to an earlier try cannot be
            // taken for this one. notifyFailure leaves it null, so waitFor then times out and
            // fails the test.
            fm.getFlap().new UserStateRequest(user).fetchState(-1, new Flap$TypedResultObserver<UserState>() {
                @Override
                public void notifySuccess(UserState state) {
                    answer.set(state);
                }

                @Override
                public void notifyFailure(String message) {
                }
            });
            Accounts.waitFor(() -> answer.get() != null);
            if (answer.get() != null && !answer.get().empty()) {
                read.set(answer.get());
                break;
            }
        }
        assertTrue("state never reached the server", read.get() != null);
        List<String> ids = new ArrayList<>();
        for (TocSection section : read.get().state.data.tocSections) {
            ids.add(section.remoteid);
        }
        assertTrue(ids.toString(), ids.contains("flipboard/topic%2Fscience") && ids.contains("flipboard/topic%2Ffood"));
        // A revision above zero shows the server stored at least one write of the state.
        assertTrue(read.get().getRevision() > 0);
    }

    /** A followed section whose service's sign-in expired asks to sign in again: OK opens the service's sign-in, Cancel only closes. */
    @Test
    public void expiredSignInDialogSignsInAgainOnOkAndOnlyClosesOnCancel() throws Exception {
        // Restarts the server with this section added to its data. The app's later fetch of
        // twitter/timeline then gets the relogin item.
        serveWithSections("{remoteid: 'twitter/timeline', title: 'Timeline', service: 'twitter', items: [{type: 'relogin', id: 'expired', service: 'twitter'}]}");
        // An activity is needed so the dialog has a window and the intents it starts can be read
        // from its shadow.
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), null, 0)).setup().get();
        Section timeline = FlipboardManager.instance.user.addSection(new Section("twitter/timeline", "Timeline", "twitter", null, false), true, false, "test");

        timeline.fetchUpdate(true, null, null);
        // Waits for the dialog whose first text line is the expired title. Each tap then picks the
        // control showing the text of the string resource with that id, as the activity resolves
        // it.
        Accounts.waitFor(() -> Screens.dialogTexts().startsWith("Twitter sign-in expired\n"));
        Screens.clickInDialog(activity.getString(2131362245));
        // getNextStartedActivity removes the intent it returns, so the assertNull below sees only
        // what the second dialog started.
        Intent signIn = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("twitter", signIn.getStringExtra("service"));

        // The same item is still served, so a second fetch shows the dialog again.
        timeline.fetchUpdate(true, null, null);
        Accounts.waitFor(() -> Screens.dialogTexts().startsWith("Twitter sign-in expired\n"));
        Screens.clickInDialog(activity.getString(2131361910));
        // An empty string means no dialog is showing any more.
        assertEquals("", Screens.dialogTexts());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
