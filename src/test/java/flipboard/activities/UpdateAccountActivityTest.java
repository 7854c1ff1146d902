package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class UpdateAccountActivityTest extends AppTest {

    @Test
    public void takenUsernameIsRefusedAndANewNameIsSaved() throws Exception {
        Accounts.call(this, "/v1/flipboard/createAccount/0", "username", "bob", "email", "bob@example.com", "password", "secret1");
        Accounts.signUp("ann@example.com");
        UpdateAccountActivity activity = Robolectric.buildActivity(UpdateAccountActivity.class, new Intent()).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount() - 1);

        ((EditText) form.getChildAt(0)).setText("Ann Editor");
        ((EditText) form.getChildAt(1)).setText("bob");
        form.getChildAt(3).performClick();
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("That username is already taken\n", Screens.texts(ShadowToast.getLatestToast().getView()));
        assertFalse(activity.isFinishing());

        ((EditText) form.getChildAt(1)).setText("ann_editor");
        form.getChildAt(3).performClick();
        Accounts.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("Ann Editor", FlipboardManager.instance.user.getAccountForService("flipboard").getName());
    }
}
