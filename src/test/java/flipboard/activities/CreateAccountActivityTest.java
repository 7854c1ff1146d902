/*
 * Exercises the sign-up screen against the test server along its entry paths. These are the email
 * form, a service token returned as an activity result, the Google button, the Facebook login
 * callback, and an avatar picked from the gallery. Every successful path ends with the activity
 * finishing with RESULT_OK. The test then confirms the result with a direct server call: a login
 * or a repeated SSO connect returns a userid that must match the locally signed-in user's uid.
 * Because requests run off the main thread, each outcome is polled for with Accounts.waitFor
 * rather than asserted right after the click.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginResult;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.io.File;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.SamsungHelper;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.testing.Users;

public class CreateAccountActivityTest extends AppTest {

    @Test
    public void takenEmailShowsTheServerErrorAndANewOneCreatesTheAccount() throws Exception {
        // Registers the address on the server in advance, so the first submit of the form collides
        // with an existing account.
        Users.createAccount(server, "taken@example.com", "");
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();

        fill(activity, "Ann Reader", "taken@example.com", "secret22");
        activity.createButton.performClick();
        // The server's refusal arrives from a background request, so the test polls until a toast
        // exists before reading its text.
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("That username or email is already taken\n", Screens.texts(toast.getView()));
        // On an error the screen stays open. The same activity can then be refilled and submitted
        // again below.
        assertFalse(activity.isFinishing());

        fill(activity, "Ann Reader", "ann@example.com", "secret22");
        activity.createButton.performClick();
        Accounts.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("Ann Reader", FlipboardManager.instance.user.getAccountForService("flipboard").getName());
        // Logging in directly on the server with the typed address and password proves the account
        // was stored with those credentials, not just created locally.
        assertNotNull(Accounts.call(server, "/v1/flipboard/login/0", "username", "ann@example.com", "password", "secret22").get("userid"));
    }

    @Test
    public void serviceTokenSignsUpWithAnAccountLinkedToTheService() throws Exception {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();
        // the Samsung account app answers the token request with an activity result
        SamsungHelper.requestAccessToken(activity);
        // requestAccessToken starts another activity for a result. The shadow hands that exact
        // intent back as RESULT_OK with an access_token extra, which is what the activity's result
        // handling consumes to sign up.
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("access_token", "samsung-token-2"));
        Accounts.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String uid = FlipboardManager.instance.user.uid;
        // Connecting again with the same service name and token returns the userid the server
        // already links to it. Equality with the local uid means the sign-up used that token.
        assertEquals(uid, Accounts.call(server, "/v1/flipboard/connectWithSSOWithToken/0", "service", "samsung", "access_token", "samsung-token-2").get("userid").getAsString());
    }

    /**
     * The Google button asks the device's account manager for a Google account; with none to
     * be had here the sign-in fails with the account manager's message, and with one its token
     * needs Google Play services, which are missing here. A token that comes back signs up.
     */
    @Test
    public void googleSignInWithoutAGoogleAccountFailsAndATokenSignsUp() throws Exception {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.sso_googleplus).performClick();
        // The shadow account manager holds no account of type com.google yet, so the request fails
        // and the framework's message appears in a dialog. No "connecting_google" fragment stays
        // attached and no connect request reaches the server.
        Accounts.waitFor(() -> Screens.dialogTexts().contains("No authenticator specified for com.google"));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("connecting_google"));
        assertEquals(0, server.requestCount("flipboard/connectWithSSOWithToken"));
        // with a Google account, its token needs Google Play services, which offer to be installed
        Shadows.shadowOf(AccountManager.get(activity)).addAccount(new Account("reader@gmail.com", "com.google"));
        // the screen takes one tap on its sign-in buttons each half second
        Thread.sleep(500);
        // This second tap comes after the throttle interval and now finds an account. It gets as
        // far as the token step, which stops at the missing Play services prompt.
        activity.findViewById(R.id.sso_googleplus).performClick();
        Accounts.waitFor(() -> Screens.dialogTexts().contains("won't run without Google Play services"));

        // Calls the success handler directly with a token, as the token step would on a device, to
        // check that the token alone completes the sign-up.
        activity.onGooglePlusSignInSucceeded(0, "google-token-1");
        Accounts.waitFor(activity::isFinishing);
        assertEquals(FlipboardManager.instance.user.uid, Accounts.call(server, "/v1/flipboard/connectWithSSOWithToken/0", "service", "googleplus", "access_token", "google-token-1").get("userid").getAsString());
    }

    /** The token of a Facebook sign-in signs up with an account linked to the Facebook account. */
    @Test
    public void facebookTokenSignsUpWithAnAccountLinkedToFacebook() throws Exception {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();
        activity.findViewById(R.id.sso_facebook).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The button launches the Facebook SDK's FacebookActivity. That activity never runs here,
        // so the test drives the login callback by hand.
        assertEquals(FacebookActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The authenticate fragment sits in android.R.id.content and owns the callback that the
        // SDK would call on success.
        FacebookAuthenticateFragment fragment = (FacebookAuthenticateFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.signInCallback.onSuccess(new LoginResult(
                new AccessToken("fb-token-2", "app", "fb-user-2", null, null, null, null, null), Collections.emptySet(), Collections.emptySet()));
        Accounts.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The token is sent to loginWithService exactly once. The SSO connect below then shows
        // that the created account is linked to it.
        assertEquals(1, server.requestCount("flipboard/loginWithService"));
        assertEquals(FlipboardManager.instance.user.uid, Accounts.call(server, "/v1/flipboard/connectWithSSOWithToken/0", "service", "facebook", "access_token", "fb-token-2").get("userid").getAsString());
    }

    /** A photo picked from the gallery is uploaded and becomes the new account's avatar. */
    @Test
    public void galleryPhotoIsUploadedAndSentWithTheSignUp() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        Screens.writePhoto(photo.getPath());
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, new Intent()).setup().get();
        // Screens.choosePhoto returns the gallery intent that was started for request code 1.
        // Returning a file URI for it below plays back the user's pick.
        Intent gallery = Screens.choosePhoto(activity, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // uploaded, the photo shows in the control
        Accounts.waitFor(() -> ((ImageView) activity.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);

        fill(activity, "Pia Photo", "pia@example.com", "secret22");
        activity.createButton.performClick();
        Accounts.waitFor(activity::isFinishing);
        JsonObject profile = Accounts.call(server, "/v1/flipboard/login/0", "username", "pia@example.com", "password", "secret22").getAsJsonArray("myServices").get(0).getAsJsonObject();
        // The stored profile image URL points at the test server. So the uploaded copy, not the
        // local file path, went with the sign-up.
        assertTrue(profile.get("profileImageURL").getAsString().startsWith(server.getBaseUrl()));
    }

    /**
     * Sets the three form fields directly; nothing is validated or sent until createButton is
     * clicked.
     */
    private static void fill(CreateAccountActivity activity, String name, String email, String password) {
        activity.fullnameEdit.setText(name);
        activity.emailEdit.setText(email);
        activity.passwordEdit.setText(password);
    }
}
