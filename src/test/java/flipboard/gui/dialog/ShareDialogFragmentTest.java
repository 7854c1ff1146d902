/*
 * Signs up, opens a section and registers another app in Robolectric's package manager that
 * accepts plain-text SEND intents. It then shares the section's first item and taps the first row
 * of the share dialog. The intent that starts must target that app with ACTION_SEND and text
 * carrying a short link on the test server. The app is registered before the share starts, so it
 * is on the device when the dialog is shown.
 */
package flipboard.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import flipboard.activities.SectionTabletActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class ShareDialogFragmentTest extends AppTest {

    @Test
    public void otherAppChosenInTheShareListGetsTheItemWithAShortLink() throws Exception {
        Accounts.signUp("chooser@example.com");
        SectionTabletActivity activity = Social.openSection(Social.SCIENCE);
        Section section = activity.sectionFragment.section;
        FeedItem item = section.getItems().get(0);
        // another app on the device that takes shared text
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        ShadowPackageManager packages = Shadows.shadowOf(activity.getPackageManager());
        // The activity alone matches no intent. The filter makes it answer ACTION_SEND with
        // text/plain, and startActivity resolution needs CATEGORY_DEFAULT for implicit intents.
        packages.addActivityIfNotPresent(notes);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(notes, filter);

        SocialHelper.shareItem(activity, item, section, UsageEvent.SocialActionNavFrom.layout);
        // The dialog is added later under the tag "share", so the test polls for it before
        // touching its list.
        Accounts.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
        idle();
        // A null view is enough for performItemClick to reach the item listener. Row 0 must be the
        // registered app, as the checks below confirm.
        ShareDialog.listView.performItemClick(null, 0, 0);

        // getNextStartedActivity returns and removes the intent recorded when the chosen app was
        // started.
        Intent shared = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(notes, shared.getComponent());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "/s/"));
    }
}
