/*
 * Shows a single-choice list whose row 0 is the default density from settings and whose rows 1 to
 * 3 map onto DENSITIES, and stores the choice as the section's override. The row checked at start
 * comes from the section's current override. A click on any row calls setDensity, which saves only
 * a real change and always finishes with RESULT_OK.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.service.Section;

/**
 * Lets the user pick how many items a section shows on a page (its density): the default of the
 * settings, or low, normal or high for this section only. The section named by the "sid" extra
 * keeps the choice in its metadata.
 */
public class SettingsDensityActivity extends FlipboardActivity {
    /** The density values, from fewest to most items on a page. */
    static final String[] DENSITIES = {"low", "normal", "high"};

    private Section section;

    /**
     * The name shown for a density value; the short form is for menu titles.
     */
    public static String getDensityLabel(String density, boolean shortLabel) {
        if ("low".equals(density)) {
            return shortLabel ? "Low" : "Low: fewer, larger items";
        } else if ("high".equals(density)) {
            return shortLabel ? "High" : "High: more, smaller items";
        }
        // Any other value, null included, is labelled Normal.
        return shortLabel ? "Normal" : "Normal";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        section = flipboardManager.user.findSection(getIntent().getStringExtra("sid"));
        // An unknown section id leaves nothing to configure, so the screen closes.
        if (section == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_generic_fragment);
        FLToolbar toolbar = (FLToolbar) findViewById(R.id.action_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings_article_options);

        String defaultDensity = flipboardManager.prefs.getString("pref_key_item_density", "normal");
        // One label more than DENSITIES, for the default row at index 0; e.g. a settings default
        // of "high" reads "Default (High)".
        String[] labels = new String[DENSITIES.length + 1];
        labels[0] = "Default (" + getDensityLabel(defaultDensity, true) + ")";
        for (int i = 0; i < DENSITIES.length; i++) {
            labels[i + 1] = getDensityLabel(DENSITIES[i], false);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        String current = section.getDensityOverride();
        // Row 0 stays checked when the section has no override or one outside DENSITIES; e.g.
        // override "high" is index 2 in DENSITIES and checks row 3.
        int checked = 0;
        for (int i = 0; i < DENSITIES.length; i++) {
            if (DENSITIES[i].equals(current)) {
                checked = i + 1;
            }
        }
        list.setItemChecked(checked, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 clears the override with null, and row n maps to DENSITIES[n - 1].
                setDensity(position == 0 ? null : DENSITIES[position - 1]);
            }
        });
        ((android.view.ViewGroup) findViewById(R.id.content_frame)).addView(list);
    }

    /**
     * Stores the section's density override (null for the default) and closes the screen; the
     * section screen rebuilds its pages when the override changed.
     */
    final void setDensity(String density) {
        String old = section.getMetaData().densityOverride;
        // Null-aware comparison: the metadata is changed, marked modified and saved only when the
        // value differs, e.g. picking the current density again writes nothing.
        if (density == null ? old != null : !density.equals(old)) {
            section.getMetaData().densityOverride = density;
            section.getMetaData().modified = true;
            section.saveChanges();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public String getScreenName() {
        return "settings_density";
    }
}
