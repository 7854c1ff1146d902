/*
 * Checks that opening a user's profile from a section screen starts a `GenericFragmentActivity`
 * that lists people the server links to that user. A second account is created and followed first,
 * so the list has a known name to find.
 */
package flipboard.gui.section;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Social;
import flipboard.testing.Users;
import flipboard.util.ActivityUtil;

public class SuggestedUsersFragmentTest extends AppTest {

    @Test
    public void findPeopleListsThePeopleTheServerKnowsForTheUser() throws Exception {
        String other = Users.createAccount(server, "friend@example.com", "Other Reader");
        String uid = Accounts.signUp("finder@example.com");
        // The signed-up user follows the other account on the server, which is what puts "Other
        // Reader" in the list.
        Social.get(server, "social/follow", uid, "serviceUserid=" + other + "&service=flipboard");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);

        ActivityUtil.openUserFragment(activity, uid, "test");
        // `openUserFragment` does not show the fragment in place; it starts an activity. The next
        // started intent is therefore caught and built by hand.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), intent.getComponent().getClassName());
        GenericFragmentActivity screen = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().visible().get();
        // The list loads in the background, so the test waits until a view with the name appears.
        Accounts.waitFor(() -> Screens.find(screen.getWindow().getDecorView(), "Other Reader") != null);
    }
}
