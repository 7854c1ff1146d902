/*
 * Holds the single title view of a list header row; the adapter keeps it as the row view's tag and
 * writes the header text into it on each bind.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLTextIntf;

class MagazineContributorsFragment$ContributorsAdapter$HeaderRow {
    FLTextIntf headerTextView;
    final MagazineContributorsFragment$ContributorsAdapter adapter;

    MagazineContributorsFragment$ContributorsAdapter$HeaderRow(MagazineContributorsFragment$ContributorsAdapter contributorsAdapter, View v) {
        super();
        this.adapter = contributorsAdapter;
        ButterKnife.inject(this, v);
    }

}
