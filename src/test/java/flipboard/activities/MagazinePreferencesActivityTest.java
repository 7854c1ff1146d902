/*
 * Exercises the magazine preferences screen against the test server. ownMagazine signs up an
 * owner, creates one magazine and opens it. open starts the preferences activity for that section,
 * and serverMagazines reads the owner's magazines back from the server on every call. Each test
 * changes something through the screen (title with visibility, deletion, or cover reset) and then
 * polls the server until the change shows. The contributors test in this package also uses
 * ownMagazine.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.util.ActivityUtil;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;

public class MagazinePreferencesActivityTest extends AppTest {

    /** A signed-in owner with one magazine, opened from the owner's magazine list as the profile grid does. */
    static Section ownMagazine(String email) {
        // The magazine created next is the owner's only one, so index 0 below always refers to it.
        Accounts.signUp(email);
        Accounts.createMagazine("Garden");
        FlipboardManager manager = FlipboardManager.instance;
        // A set-up TOCActivity serves as the activity the magazine is opened from, as the profile
        // grid would do.
        FlipboardActivity from = Robolectric.buildActivity(TOCActivity.class).setup().get();
        ActivityUtil.openMagazine(from, manager.user.magazines.get(0), "profile");
        // The section is looked up in the user's sections by the magazine's remote id.
        return manager.user.findSection(manager.user.magazines.get(0).remoteid);
    }

    private MagazinePreferencesActivity open(Section section) {
        FlipboardActivity from = Robolectric.buildActivity(TOCActivity.class).setup().get();
        // The edit intent is built from the section, so the preferences screen edits exactly that
        // magazine.
        Intent intent = MagazinePreferencesActivity.createEditIntent(section, from);
        return Robolectric.buildActivity(MagazinePreferencesActivity.class, intent).setup().get();
    }

    private JsonArray serverMagazines() {
        // Each call makes a new request, so polling with it sees server-side changes as they land.
        return Accounts.call(server, "/v1/curator/magazines", "userid", FlipboardManager.instance.user.uid).getAsJsonArray("magazines");
    }

    @Test
    public void editedTitleAndVisibilityAreSaved() {
        MagazinePreferencesActivity activity = open(ownMagazine("e1@example.com"));
        MagazinePreferencesActivity$MagazinePreferencesFragment fragment = activity.fragment;
        fragment.onPreferenceTreeClick(null, fragment.titlePreference);
        // Idling lets the dialog fragment's transaction run, so the lookup by the "edit_dialog"
        // tag finds it.
        idle();
        EditTextDialogFragment dialog = (EditTextDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("edit_dialog");
        dialog.editText.setText("Garden notes");
        // Calling the listener directly stands in for pressing the dialog's positive button.
        dialog.listener.onPositiveClicked(dialog);
        // An unchecked visibility preference is saved as "privateMagazine", which the last
        // assertion checks.
        fragment.visibilityPreference.setChecked(false);
        activity.saveButton.performClick();

        Accounts.waitFor(() -> serverMagazines().size() == 0
                || "Garden notes".equals(serverMagazines().get(0).getAsJsonObject().get("title").getAsString()));
        assertEquals("privateMagazine", serverMagazines().get(0).getAsJsonObject().get("magazineVisibility").getAsString());
    }

    @Test
    public void deleteRemovesTheMagazine() {
        MagazinePreferencesActivity activity = open(ownMagazine("e2@example.com"));
        MagazinePreferencesActivity$MagazinePreferencesFragment fragment = activity.fragment;
        fragment.onPreferenceTreeClick(null, fragment.findPreference("pref_key_members_delete"));
        // Idling shows the confirmation dialog before its "Delete" button is clicked.
        idle();
        Screens.clickInDialog("Delete");

        // The screen is already finishing before the server has dropped the magazine; the wait
        // that follows polls for the deletion.
        assertTrue(activity.isFinishing());
        Accounts.waitFor(() -> serverMagazines().size() == 0);
    }

    /** "Reset cover" takes the cover off the magazine on the server and says so. */
    @Test
    public void resetCoverClearsTheCover() {
        Section section = ownMagazine("e7@example.com");
        String uid = FlipboardManager.instance.user.uid;
        String target = section.tocSection.magazineTarget;
        // The composed item is flipped into the magazine. Its id, taken from "result", is promoted
        // to cover in the next call, so the magazine starts out with a coverItem.
        String item = Accounts.call(server, "/v1/social/compose/" + uid, "userid", uid, "service", "flipboard",
                "url", "https://science.example.org/2026/12/winter-sky", "target", target).get("result").getAsString();
        Accounts.call(server, "/v1/curator/promoteToCover/" + uid, "userid", uid, "target", target, "oid", item);
        MagazinePreferencesActivity activity = open(section);
        activity.fragment.onPreferenceTreeClick(null, activity.fragment.findPreference("pref_key_reset_cover"));

        // The server change and the toast each arrive asynchronously, so each is polled for
        // separately.
        Accounts.waitFor(() -> !serverMagazines().get(0).getAsJsonObject().has("coverItem"));
        Accounts.waitFor(() -> ShadowToast.getLatestToast() != null);
    }
}
