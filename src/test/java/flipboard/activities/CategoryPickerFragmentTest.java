/*
 * Opens the topic picker inside GenericFragmentActivity and waits for the recommended topics to
 * load into its list. It then checks the first unchecked row and taps Done. The activity must
 * finish, and the user's sections must then include one titled like the picked row.
 */
package flipboard.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class CategoryPickerFragmentTest extends AppTest {

    /** The picker lists the recommended topics; a checked one is followed on Done. */
    @Test
    public void pickedTopicIsFollowed() {
        Intent intent = GenericFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "Topics", 11);
        intent.putExtra("extra_nav_from", "test");
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        CategoryPickerFragment picker = (CategoryPickerFragment) activity.getSupportFragmentManager().getFragments().get(0);
        LinearLayout root = (LinearLayout) picker.getView();
        // The picker's layout is read by position: child 1 must be the list and child 2 the Done
        // button, so reordering that layout breaks these casts.
        final ListView list = (ListView) root.getChildAt(1);
        Accounts.waitFor(() -> list.getAdapter().getCount() > 0);
        int pick = -1;
        // The loop stops at the first unchecked row; rows that are already checked are skipped, so
        // checking the picked row really adds a topic.
        for (int i = 0; i < list.getAdapter().getCount() && pick < 0; i++) {
            if (!list.isItemChecked(i)) {
                pick = i;
            }
        }
        String title = (String) list.getAdapter().getItem(pick);
        list.setItemChecked(pick, true);
        ((Button) root.getChildAt(2)).performClick();

        assertTrue(activity.isFinishing());
        boolean followed = false;
        for (flipboard.service.Section section : FlipboardManager.instance.user.sections) {
            followed |= title.equals(section.getTitle());
        }
        assertTrue(followed);
    }
}
