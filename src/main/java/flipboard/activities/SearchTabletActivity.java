/*
 * Hosts a full-screen FLSearchView as a screen of its own: onCreate hands it the optional origin
 * section id, wires its close callback to finish and resets it before use. Back presses go to the
 * search view first and only close the screen when the view does not consume them.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.gui.FLSearchView;

/**
 * Search on tablets, as a screen of its own: the search view fills it, and closing the search
 * closes the screen. "extra_origin_section_id" names the section the search was started from.
 */
public class SearchTabletActivity extends FlipboardActivity {
    private FLSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchView = new FLSearchView(this);
        String sectionId = getIntent().getStringExtra("extra_origin_section_id");
        if (sectionId != null) {
            searchView.setOriginSectionId(sectionId);
        }
        searchView.setSearchViewListener(new FLSearchView.FLSearchViewListener() {
            @Override
            public final void onSearchClosed() {
                finish();
            }
        });
        setContentView(searchView);
        searchView.resetSearch();
    }

    @Override
    public void onBackPressed() {
        // A false answer means the view had nothing of its own to close, so the default back
        // handling ends the screen.
        if (!searchView.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "search";
    }
}
