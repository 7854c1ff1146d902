/*
 * Hosts a single SectionFragment, tagged "section", in a plain frame. On first creation it reads
 * the section id and builds discovery extras from the launching intent; after recreation it looks
 * the restored fragment up by tag instead of building a new one. openSection replaces the fragment
 * with a fresh one for another section, and activity results that were not addressed to a fragment
 * are forwarded to the current section fragment. Search is handed to the content drawer with this
 * section's remote id as its origin.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;

/**
 * Shows one section ("sid") with a SectionFragment. Extras other than the section id (such as
 * "source") describe where the user came from, unless "extra_content_discovery_from_source" holds
 * them as a bundle.
 */
public class SectionTabletActivity extends FlipboardActivity {
    public SectionFragment sectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the cards' flip buttons open the flip sheet in this screen's bottom sheet
        bottomSheetEnabled = true;
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);
        // Only a fresh start builds the fragment; a recreated activity gets it back from the
        // fragment manager, and adding another would stack two.
        if (savedInstanceState == null) {
            String sectionId = getIntent().getStringExtra("sid");
            // Without a section id there is nothing to show, so the screen closes at once.
            if (sectionId == null) {
                finish();
                return;
            }
            showSection(sectionId, discoveryExtras(getIntent()));
        } else {
            sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // screens the section started through this activity (detail view, sign-up with an invite)
        // answer to the section; results of its own requests reach it through the fragment manager
        if ((requestCode >> 16) == 0 && sectionFragment != null) {
            sectionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static Bundle discoveryExtras(Intent intent) {
        Bundle extras = intent.getBundleExtra("extra_content_discovery_from_source");
        // A copy of all intent extras with "sid" removed serves as the source info, leaving the
        // launching intent unchanged; when the intent has neither bundle nor extras the result is
        // null.
        if (extras == null && intent.getExtras() != null) {
            extras = new Bundle(intent.getExtras());
            extras.remove("sid");
        }
        return extras;
    }

    private void showSection(String sectionId, Bundle discoveryExtras) {
        Intent intent = getIntent();
        sectionFragment = SectionFragment.newInstance(sectionId, true,
                intent.getBooleanExtra("extra_launched_from_samsung", false),
                intent.getBooleanExtra("launched_by_sstream", false),
                SectionFragment$FLipHintType.none, -1, discoveryExtras);
        // Allowing state loss lets openSection swap sections even after the activity saved its
        // state, at the cost that such a swap may not survive recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, sectionFragment, "section")
                .commitAllowingStateLoss();
    }

    /**
     * Shows the section again from scratch (reason is kept with the usage source).
     */
    public final void openSection(String sectionId, String reason) {
        Bundle extras = new Bundle();
        extras.putString("source", reason);
        // A fresh bundle holding only the source replaces the intent-derived extras, while the
        // launch flags in showSection are still read from the original intent.
        showSection(sectionId, extras);
    }

    /**
     * The section title was tapped: open its subsections.
     */
    public final void onSubsectionClicked(View view) {
        if (sectionFragment != null) {
            sectionFragment.openSubsection(view);
        }
    }

    /**
     * Search starting from this section, in the content drawer.
     */
    public final void showSearch() {
        Intent intent = new Intent(this, ContentDrawerPhoneActivity.class);
        // Without a loaded section the drawer opens without an origin.
        if (sectionFragment != null && sectionFragment.section != null) {
            intent.putExtra("extra_origin_section_id", sectionFragment.section.tocSection.remoteid);
        }
        startActivity(intent);
    }

    @Override
    public final String getScreenName() {
        return "section";
    }
}
