/*
 * Checks the education box the home feed shows among its pages. For an anonymous reader its button
 * starts account creation. Signing up from it brings back a home feed with a different prompt. For
 * a signed-up reader the button opens GenericFragmentActivity with fragment type 2.
 * openHomeFeedPagebox finds the home tab's SectionFragment and polls its flip pages, searching
 * each with find, until a box appears.
 */
package flipboard.gui.item;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.MainActivity;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class EducationModuleViewTest extends AppTest {

    /** The education page box of the home feed (the server picks it for the user's next step). */
    static EducationModuleView openHomeFeedPagebox(MainActivity main) {
        // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager
        // id>:<position>, so this fetches the pager's fragment at position 0.
        SectionFragment home = (SectionFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":0");
        // A one-element array lets the polling lambda, which can only capture effectively final
        // locals, hand out the box it finds.
        EducationModuleView[] found = new EducationModuleView[1];
        Accounts.waitFor(() -> {
            FlipTransitionViews views = home.flipViews;
            // flipViews is null until the feed has pages. The loop stops at the first page holding
            // a box, and the whole scan repeats on each poll.
            for (int i = 0; views != null && i < views.getNumberOfPages() && found[0] == null; i++) {
                found[0] = find(views.getPage(i));
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void anonymousReadersAreAskedToCreateAnAccount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        EducationModuleView pagebox = openHomeFeedPagebox(main);
        assertEquals("Make it yours", pagebox.titleTextView.getText().toString());
        pagebox.buttonView.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pagebox", intent.getStringExtra("extra_nav_from"));
    }

    /** Signing up from the home feed's prompt reloads the home feed for the account, with the next prompt. */
    @Test
    public void signingUpFromThePromptReloadsTheHomeFeed() {
        // The controller is kept so the main activity's lifecycle can be driven while the sign-up
        // screen is in front.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        openHomeFeedPagebox(main).buttonView.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        // Pausing and stopping the main activity puts it in the background, as happens when
        // sign-up opens over it. restart().resume() later brings it back after the account exists.
        controller.pause().stop();
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
        ((TextView) signUp.findViewById(R.id.edit_fullname)).setText("Fay Reader");
        ((TextView) signUp.findViewById(R.id.edit_email)).setText("fay@example.com");
        ((TextView) signUp.findViewById(R.id.edit_password)).setText("secret22");
        signUp.findViewById(R.id.create_account_action).performClick();
        // The sign-up screen finishes itself once the account is made, so its finishing is the
        // signal to go on.
        Accounts.waitFor(signUp::isFinishing);
        controller.restart().resume();

        // The search runs again on each poll instead of reusing the earlier box, so a box on the
        // reloaded pages is found.
        Accounts.waitFor(() -> "Bring in your networks".contentEquals(openHomeFeedPagebox(main).titleTextView.getText()));
    }

    @Test
    public void signedUpReadersAreAskedToAddAService() {
        Accounts.signUp("reader@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        EducationModuleView pagebox = openHomeFeedPagebox(main);
        pagebox.buttonView.performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GenericFragmentActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing fragment type fails the check instead of
        // passing.
        assertEquals(2, intent.getIntExtra("generic_fragment_type", 0));
    }

    /**
     * Depth-first search of the view tree. It returns the view itself if it is a box, otherwise
     * the first box found among its children in order, or null when there is none.
     */
    static EducationModuleView find(View view) {
        if (view instanceof EducationModuleView) {
            return (EducationModuleView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EducationModuleView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
