/*
 * Follows the developer settings page to the layout preview, which must list exactly the
 * application's matching templates. It then checks that tapping the first one shows a single
 * fragment.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.testing.AppTest;

public class DebugLayoutActivityTest extends AppTest {

    /** The developer screen leads to the layout preview, which lists every template. */
    @Test
    public void previewListsTemplates() {
        // Section 4 of SettingsActivity is the page that carries the layout-templates entry. Its
        // preference intent is reused unchanged to start the preview.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", 4)).setup().get();
        FLPreferenceFragment prefs = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        Intent intent = prefs.findPreference("pref_key_layout_templates").getIntent();
        DebugLayoutActivity preview = Robolectric.buildActivity(DebugLayoutActivity.class, intent).setup().get();
        // The list is first looked up by a fixed view id. When that finds nothing, the first child
        // of the content view is taken as the list instead.
        AdapterView<?> list = (AdapterView<?>) preview.findViewById(2131886932);
        if (list == null) {
            list = (AdapterView<?>) ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        }
        // The count is read from the application's matching templates. It must be non-zero,
        // otherwise an empty list would pass the equality check trivially.
        int count = FlipboardApplication.instance.matchingTemplates.size();
        assertTrue(count > 0);
        assertEquals(count, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        // The first tap must leave exactly one fragment, the preview of that template, in the
        // support fragment manager.
        assertEquals(1, preview.getSupportFragmentManager().getFragments().size());
    }
}
