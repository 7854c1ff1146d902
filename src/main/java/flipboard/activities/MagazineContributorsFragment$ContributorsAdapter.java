/*
 * Feeds the contributors list from a Section: an owner header, the owner, a second header with the
 * contributor count, then the section's contributors. allRows keeps the full set and visibleRows
 * is what the list shows; the filter and the removal listeners rewrite these lists and then call
 * notifyDataSetChanged. Headers get their own view type, cannot be clicked, and both row kinds
 * reuse holders kept in each view's tag.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.List;

class MagazineContributorsFragment$ContributorsAdapter extends BaseAdapter implements Filterable {
    final MagazineContributorsFragment fragment;
    /**
     * Full row list, rebuilt by setSection and the source the filter searches.
     */
    final List<Commentary> allRows = new ArrayList<Commentary>();
    /**
     * Rows the list shows; positions passed to the other methods index into this list, not
     * allRows.
     */
    final List<Commentary> visibleRows = new ArrayList<Commentary>();

    MagazineContributorsFragment$ContributorsAdapter(MagazineContributorsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final Object getItem(int index) {
        return getCommentary(index);
    }

    // header rows are stored as Commentary items of type "header"
    public final void setSection(Section section) {
        // Both lists are cleared first so a repeat call, as made on undo or on a failed removal,
        // rebuilds from scratch instead of appending.
        List<Commentary> contributors = section.contributors;
        this.visibleRows.clear();
        this.allRows.clear();

        Commentary header1 = new Commentary();
        header1.type = "header";
        header1.authorDisplayName = FlipboardApplication.instance.getString(R.string.magazine_owner_header);
        this.allRows.add(header1);
        Commentary row = new Commentary();
        row.type = "owner";
        row.authorDisplayName = section.tocSection.authorDisplayName;
        FeedItem owner = section.authorItem;
        // The owner's image and username are copied only when the author item and its primary item
        // exist; otherwise they stay unset.
        if (owner != null && owner.getPrimaryItem() != null) {
            row.authorImage = owner.getPrimaryItem().authorImage;
            row.authorUsername = owner.getPrimaryItem().authorUsername;
        }
        this.allRows.add(row);
        Commentary header2 = new Commentary();
        header2.type = "header";
        int numContributors = contributors.size();
        // A count of exactly one uses the singular string; zero or two and up use the count
        // format, e.g. 3 contributors fill the format with 3.
        if (numContributors == 1) {
            header2.authorDisplayName = FlipboardApplication.instance.getString(R.string.contributors_header_single);
        } else {
            header2.authorDisplayName = Format.format(FlipboardApplication.instance.getString(R.string.contributors_header_count_format), numContributors);
        }
        this.allRows.add(header2);

        this.allRows.addAll(contributors);

        // With no filter every row is visible, e.g. 2 contributors give 5 rows: two headers, the
        // owner and the two contributors.
        this.visibleRows.addAll(this.allRows);
    }

    public final int getCount() {
        return visibleRows.size();
    }

    private Commentary getCommentary(int index) {
        return visibleRows.get(index);
    }

    public final long getItemId(int index) {
        // The position doubles as the id, so ids change when filtering or removal shifts rows.
        return index;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final int getItemViewType(int index) {
        // 1 is the header type and 0 the contributor type, matching the two types counted above;
        // view reuse depends on this split.
        return "header".equals(getCommentary(index).type) ? 1 : 0;
    }

    public final boolean isEnabled(int position) {
        return !"header".equals(getCommentary(position).type);
    }

    public final View getView(int index, View convertView, ViewGroup parent) {
        Commentary c = getCommentary(index);
        if (getItemViewType(index) == 0) {
            MagazineContributorsFragment$ContributorsAdapter$ContributorRow contributorRow;
            // A recycled view comes from the same view type, so its tag holds the matching holder
            // class.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.contributor_row, null);
                contributorRow = new MagazineContributorsFragment$ContributorsAdapter$ContributorRow(this, convertView);
                convertView.setTag(contributorRow);
            } else {
                contributorRow = (MagazineContributorsFragment$ContributorsAdapter$ContributorRow) convertView.getTag();
            }
            contributorRow.commentary = c;
            contributorRow.fullNameTextView.setText(c.authorDisplayName);
            contributorRow.usernameTextView.setText(c.authorUsername);
            // Clearing before setImage drops whatever image the recycled row last held.
            contributorRow.avatarIconView.clearImage();
            contributorRow.avatarIconView.setClipRound(true);
            contributorRow.avatarIconView.setImage(c.authorImage);
            // The follow button is hidden when there is no section link, which includes the owner
            // row built by setSection.
            if (c.sectionLinks != null && !c.sectionLinks.isEmpty()) {
                contributorRow.followButton.setSectionLink(c.sectionLinks.get(0));
                contributorRow.followButton.setVisibility(View.VISIBLE);
            } else {
                contributorRow.followButton.setVisibility(View.GONE);
            }
        } else {
            MagazineContributorsFragment$ContributorsAdapter$HeaderRow headerRow;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.list_header_row, null);
                headerRow = new MagazineContributorsFragment$ContributorsAdapter$HeaderRow(this, convertView);
                convertView.setTag(headerRow);
            } else {
                headerRow = (MagazineContributorsFragment$ContributorsAdapter$HeaderRow) convertView.getTag();
            }
            headerRow.headerTextView.setText(c.authorDisplayName);
        }
        return convertView;
    }

    public final Filter getFilter() {
        return new MagazineContributorsFragment$ContributorsAdapter$ContributorFilter(this);
    }

}
