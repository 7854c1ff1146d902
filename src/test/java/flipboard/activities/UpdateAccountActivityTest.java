/*
 * Tests the account editing screen against the test server. The form is the last child of
 * content_frame; the tests read its children 1, 2, 3 and 4 as the name, username, bio and save
 * button. The first test is refused a username that another account holds and then saves a new
 * one. The other two take a camera photo through Screens, write it where the capture intent asked,
 * deliver the result and wait for the avatar to show a bitmap; the last one does this after the
 * screen is recreated. Saved values are checked on the server and by reopening the screen.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class UpdateAccountActivityTest extends AppTest {

    @Test
    public void takenUsernameIsRefusedAndANewNameIsSaved() throws Exception {
        // The account "bob" is created on the server directly, so the signed-in account's request
        // for that name gets refused.
        Accounts.call(server, "/v1/flipboard/createAccount/0", "username", "bob", "email", "bob@example.com", "password", "secret1");
        Accounts.signUp("ann@example.com");
        UpdateAccountActivity activity = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup().get();
        // The form is the last child of content_frame, whatever comes before it.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount() - 1);

        ((EditText) form.getChildAt(1)).setText("Ann Editor");
        ((EditText) form.getChildAt(2)).setText("bob");
        form.getChildAt(4).performClick();
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast's text is read as joined lines, which is why the expected string ends with a
        // newline.
        assertEquals("That username is already taken\n", Screens.texts(ShadowToast.getLatestToast().getView()));
        // A refused name keeps the screen open for another try.
        assertFalse(activity.isFinishing());

        ((EditText) form.getChildAt(2)).setText("ann_editor");
        form.getChildAt(4).performClick();
        Accounts.waitFor(activity::isFinishing);
        // A successful save finishes the screen with RESULT_OK, and the local account shows the
        // new name.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("Ann Editor", FlipboardManager.instance.user.getAccountForService("flipboard").getName());
    }

    /** A photo from the camera and a bio are saved, and both show when the screen opens again. */
    @Test
    public void cameraPhotoAndBioAreSavedAndShowAgain() throws Exception {
        Accounts.signUp("cam@example.com");
        UpdateAccountActivity activity = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup().get();
        Intent camera = Screens.choosePhoto(activity, 0);
        // The chosen option opens the camera through an image-capture intent, which carries the
        // output location in EXTRA_OUTPUT; the test writes the photo file to that path.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where it was asked to
        Screens.writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The result comes back with no data intent, so the screen has to read the photo from the
        // path it gave the camera.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount() - 1);
        ((EditText) form.getChildAt(3)).setText("Birds and kites");
        // uploaded, the photo shows in the control
        Accounts.waitFor(() -> ((ImageView) activity.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
        // Saving happens only after the avatar shows a bitmap, that is, once the photo has been
        // taken in.
        form.getChildAt(4).performClick();
        Accounts.waitFor(activity::isFinishing);

        // Signing in again returns the account's services, and the first one is read as the
        // profile.
        JsonObject profile = Accounts.call(server, "/v1/flipboard/login/0", "username", "cam@example.com", "password", "secret1").getAsJsonArray("myServices").get(0).getAsJsonObject();
        assertEquals("Birds and kites", profile.get("description").getAsString());
        // The image URL points at the test server, which shows the photo was uploaded there.
        assertTrue(profile.get("profileImageURL").getAsString().startsWith(server.getBaseUrl()));
        UpdateAccountActivity again = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup().get();
        ViewGroup form2 = (ViewGroup) ((ViewGroup) again.findViewById(R.id.content_frame)).getChildAt(((ViewGroup) again.findViewById(R.id.content_frame)).getChildCount() - 1);
        // The reopened screen fills in the bio from the saved account.
        assertEquals("Birds and kites", ((EditText) form2.getChildAt(3)).getText().toString());
        // the saved photo shows in place of the placeholder
        Accounts.waitFor(() -> ((ImageView) again.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
    }

    /** Made anew while the camera app is open (as on a device short of memory), the screen still takes the photo. */
    @Test
    public void cameraPhotoIsTakenAfterTheScreenIsMadeAnew() throws Exception {
        Accounts.signUp("cam2@example.com");
        ActivityController<UpdateAccountActivity> controller = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup();
        Intent camera = Screens.choosePhoto(controller.get(), 0);
        Screens.writePhoto(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // recreate builds a new instance after the capture intent was sent, so the result reaches
        // a screen that did not make the request itself.
        controller.recreate();
        Shadows.shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Accounts.waitFor(() -> ((ImageView) controller.get().findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
    }
}
