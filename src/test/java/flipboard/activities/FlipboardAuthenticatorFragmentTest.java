/*
 * Hands authorize links to GenericFragmentActivity as ACTION_VIEW intents and waits for the
 * resulting dialog text. The same token link gives one message the first time and a different one
 * when reused. A link that is not a sign-in code is rejected with its own message.
 */
package flipboard.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class FlipboardAuthenticatorFragmentTest extends AppTest {

    /** Opens the link as a browser would hand it to the app. */
    private static void open(String uri) {
        Robolectric.buildActivity(GenericFragmentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
    }

    @Test
    public void tokenLinkAuthorisesTheOtherDeviceOnce() throws Exception {
        Accounts.signUp("owner@example.com");
        // The expected dialog text is read from the app's resources by id, so the wait below
        // compares against the resolved string.
        String added = org.robolectric.RuntimeEnvironment.getApplication().getString(2131362324);
        open("flipboard://authorize?token=web-123");
        Accounts.waitFor(() -> Screens.dialogTexts().contains(added));

        // Same token again; this time the wait looks for a different resource string than on the
        // first pass.
        open("flipboard://authorize?token=web-123");
        Accounts.waitFor(() -> Screens.dialogTexts().contains(org.robolectric.RuntimeEnvironment.getApplication().getString(2131362320)));
    }

    /** A code that is not a sign-in code is told apart as such. */
    @Test
    public void aCodeThatIsNotASignInCodeIsToldSo() {
        open("https://example.com/not-a-code");
        Accounts.waitFor(() -> Screens.dialogTexts().startsWith("Not a sign-in code\nThis code is not a sign-in code."));
    }
}
