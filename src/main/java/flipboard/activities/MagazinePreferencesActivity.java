/*
 * Hosts the magazine preferences fragment under a toolbar with a visible save button, and builds
 * the intent that opens it. createEditIntent finds the user's magazine whose target matches the
 * section and puts its JSON and the section id in the extras. onCreate passes both to the
 * fragment, and the injected save button calls that fragment's save().
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

public class MagazinePreferencesActivity extends FlipboardActivity {
    FLToolbar toolbar;
    Button saveButton;

    MagazinePreferencesActivity$MagazinePreferencesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_preferences);
        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.magazine_preferences_title);
        saveButton.setVisibility(View.VISIBLE);

        Intent arguments = getIntent();
        String editMagazineObject = arguments.getStringExtra("edit_magazine_object");
        String editMagazineSectionid = arguments.getStringExtra("edit_magazine_sectionid");

        // The fragment is built and added only on a fresh start; a recreated activity adds no new
        // one.
        if (savedInstanceState == null) {
            fragment = MagazinePreferencesActivity$MagazinePreferencesFragment.newInstance(editMagazineObject, editMagazineSectionid);
            getFragmentManager().beginTransaction().replace(R.id.magazine_preferences_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Returns null when the section has no magazine target, when the user's magazine list is not
     * loaded yet (a fetch is started instead), or when no magazine's target matches; callers must
     * handle null.
     */
    public static Intent createEditIntent(Section section, FlipboardActivity activity) {
        String magazineTargetUrl = section.tocSection.magazineTarget;
        if (magazineTargetUrl == null) {
            return null;
        }
        User user = FlipboardManager.instance.user;
        Magazine magazine = null;
        if (user.magazines == null) {
            user.fetchMagazines();
        } else {
            for (Magazine item : user.magazines) {
                if (item.magazineTarget.equals(magazineTargetUrl)) {
                    magazine = item;
                    break;
                }
            }
        }
        if (magazine == null) {
            return null;
        }
        Intent intent = new Intent(activity, MagazinePreferencesActivity.class);
        // These extra keys are the same ones read here in onCreate and by the fragment, and the
        // fragment parses the value of magazine.toString() as Magazine JSON.
        intent.putExtra("edit_magazine_object", magazine.toString());
        intent.putExtra("edit_magazine_sectionid", section.tocSection.remoteid);
        return intent;
    }

    @Override
    public final String getScreenName() {
        return "magazine_preferences";
    }
}
