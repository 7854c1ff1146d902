/*
 * Hosts one settings page as an FLPreferenceFragment in the content frame, chosen by the
 * pref_section_key extra, with an optional preference to open straight away. The public fields are
 * state that the shown page sets on this host.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/**
 * Shows one page of the settings ("pref_section_key", 0 for the general page), optionally
 * opening the preference named by "pref_dialog" at once.
 */
public class SettingsActivity extends FragmentHostActivity {
    /** Set by the shown page: 2 for the content cache page. */
    public int mode;
    /** Selected settings tab, -1 for none. */
    public int selectedTab;
    /** Whether the page shows a footer under the list. */
    public boolean hasFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its page back from the fragment manager.
        if (savedInstanceState == null) {
            // A missing extra gives page 0, the general page, and a missing pref_dialog passes
            // null.
            int section = getIntent().getIntExtra("pref_section_key", 0);
            String dialog = getIntent().getStringExtra("pref_dialog");
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, FLPreferenceFragment.newInstance(section, dialog))
                    .commit();
        }
    }

    @Override
    public final String getScreenName() {
        return "settings";
    }
}
