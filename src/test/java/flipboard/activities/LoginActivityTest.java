/*
 * Exercises LoginActivity's sign-in routes against the mock server: email and password through
 * submit, the Samsung account route, and the Facebook and Twitter callbacks. Each test builds the
 * activity and drives one route. It then waits for the activity to finish and checks the signed-in
 * user, the server's request counts or the started root intent. The Samsung flag is static, so
 * setSamsungDevice turns it on only around activity setup and resets it in a finally block.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import flipboard.gui.FLTwitterLoginButton;
import flipboard.service.FlipboardManager;
import flipboard.service.SamsungHelper;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Users;

public class LoginActivityTest extends AppTest {

    @Test
    public void wrongPasswordShowsTheServerErrorAndTheRightOneSignsIn() throws Exception {
        // The returned uid is what the signed-in user must carry after the right password is
        // submitted.
        String uid = Users.createAccount(server, "reader@example.com", "");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();

        submit(activity, "reader@example.com", "wrong");
        Accounts.waitFor(() -> Screens.dialogTexts().contains("The username or password is incorrect"));
        // A failed sign-in shows the server's error but keeps the screen open, so the same
        // activity can be submitted again.
        assertFalse(activity.isFinishing());

        submit(activity, "reader@example.com", "secret1");
        Accounts.waitFor(activity::isFinishing);
        assertEquals(uid, FlipboardManager.instance.user.uid);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // On success the activity starts the same component that LaunchActivity.getRootIntent
        // resolves to.
        assertEquals(LaunchActivity.getRootIntent(activity).getComponent(), next.getComponent());
    }

    /** Signing in during the first run to an account that follows nothing gives it the first-run sections. */
    @Test
    public void firstRunSignInToAnAccountFollowingNothingGetsTheFirstRunSections() throws Exception {
        Users.createAccount(server, "new@example.com", "");
        // Waits for the first-run sections to load before the screen is built, since the sign-in
        // is expected to give them to the new account.
        Accounts.waitFor(() -> FlipboardManager.instance.getFirstRunSections() != null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        submit(activity, "new@example.com", "secret1");
        Accounts.waitFor(activity::isFinishing);
        assertNotNull(FlipboardManager.instance.user.findSection("flipboard/topic%2Fscience"));
    }

    @Test
    public void samsungButtonAsksTheAccountAppWhoseTokenSignsIn() throws Exception {
        // a Samsung device with the Samsung account app
        setSamsungDevice(true);
        // Installing a package under this name makes the package manager report the account app as
        // present.
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.osp.app.signin";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(accountApp);
        LoginActivity activity;
        // Samsung mode is on only while setup runs, and the finally turns it off even if setup
        // throws, so the static flag does not carry into later tests.
        try {
            activity = Robolectric.buildActivity(LoginActivity.class,
                    new Intent().putExtra("extra_initialized_from_briefing", true)).setup().get();
        } finally {
            setSamsungDevice(false);
        }
        // The click starts an activity for the token request, which the next lines read as the
        // next started intent.
        activity.findViewById(2131886480).performClick();
        // the Samsung account app answers the token request with an activity result
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // receiveResult delivers RESULT_OK with a token and an API server, as the requested
        // activity would; the sign-in that follows must call connectWithSSOWithToken exactly once.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("access_token", "samsung-token-1").putExtra("api_server_url", "api.account.example"));
        Accounts.waitFor(activity::isFinishing);
        assertTrue(FlipboardManager.instance.user.isUidSet());
        assertEquals(1, server.requestCount("flipboard/connectWithSSOWithToken"));
    }

    /** The Facebook button opens the Facebook SDK's sign-in; a cancel keeps the screen, a token signs in. */
    @Test
    public void facebookSignInCancelledStaysAndItsTokenSignsIn() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        activity.findViewById(2131886477).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent facebook = shadow.getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // A canceled Facebook result with no data must neither finish the screen nor reach the
        // server.
        shadow.receiveResult(facebook, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, server.requestCount("flipboard/connectWithSSOWithToken"));

        // The success is delivered straight to the fragment's callback with a built token,
        // bypassing the SDK screen; the two empty sets are the recently granted and declined
        // permissions.
        activity.facebookFragment.signInCallback.onSuccess(new LoginResult(
                new AccessToken("fb-token-1", "app", "fb-user-1", null, null, null, null, null), Collections.emptySet(), Collections.emptySet()));
        Accounts.waitFor(activity::isFinishing);
        assertTrue(FlipboardManager.instance.user.isUidSet());
        assertNotNull(FlipboardManager.instance.user.getAccountForService("facebook"));
        assertEquals(LaunchActivity.getRootIntent(activity).getComponent(), shadow.getNextStartedActivity().getComponent());
    }

    /** Twitter's sign-in makes an account named as the Twitter user, which Edit profile shows. */
    @Test
    public void twitterSignInMakesAnAccountNamedAsTheTwitterUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((FLTwitterLoginButton) activity.findViewById(2131886478)).getCallback().success(
                new Result<>(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret"), 1001L, "kelp_tw")));
        Accounts.waitFor(activity::isFinishing);
        UpdateAccountActivity profile = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup().get();
        // The first argument is the failure message, so a failure prints every text on the screen;
        // the trailing newline means a name that merely starts with kelp_tw does not match.
        assertTrue(Screens.texts(profile.getWindow().getDecorView()), Screens.texts(profile.getWindow().getDecorView()).contains("kelp_tw\n"));
    }

    /**
     * Writes SamsungHelper.enabled through sun.misc.Unsafe at the field's static base and offset
     * instead of Field.set. The Unsafe instance is taken from its private theUnsafe field by
     * reflection, because Unsafe.getUnsafe refuses callers outside the boot class path.
     */
    private static void setSamsungDevice(boolean samsung) throws Exception {
        java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        java.lang.reflect.Field enabled = SamsungHelper.class.getField("enabled");
        enabled.getBoolean(null); // initializes the class, whose initializer would write the field again
        unsafe.putBoolean(unsafe.staticFieldBase(enabled), unsafe.staticFieldOffset(enabled), samsung);
    }

    /** Types into the username and password fields and taps the login button. */
    static void submit(LoginActivity activity, String username, String password) {
        ((TextView) activity.findViewById(2131886733)).setText(username);
        ((TextView) activity.findViewById(2131886734)).setText(password);
        // The fields are filled with setText, so no key events are sent; the click comes last,
        // once both hold text.
        activity.findViewById(2131886412).performClick();
    }
}
