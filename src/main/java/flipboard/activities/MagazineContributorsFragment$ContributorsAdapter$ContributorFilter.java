/*
 * Narrows the contributor list to rows whose display name contains the query, ignoring case, and
 * swaps the result into the adapter's visible rows. The row list is built in performFiltering and
 * then copied into visibleRows in publishResults, and allRows is only read here.
 */
package flipboard.activities;

import android.widget.Filter;

import flipboard.model.Commentary;

import java.util.ArrayList;
import java.util.List;

class MagazineContributorsFragment$ContributorsAdapter$ContributorFilter extends Filter {
	final MagazineContributorsFragment$ContributorsAdapter adapter;

	MagazineContributorsFragment$ContributorsAdapter$ContributorFilter(MagazineContributorsFragment$ContributorsAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence query) {
		List<Commentary> filteredRows;
		// An empty query returns allRows itself, which publishResults copies back, so every row,
		// headers included, shows again.
		if (query.length() == 0) {
			filteredRows = adapter.allRows;
		} else {
			filteredRows = new ArrayList<>();
			String lowerQuery = query.toString().toLowerCase();
			for (Commentary commentary : adapter.allRows) {
				if (commentary.authorDisplayName.toLowerCase().contains(lowerQuery)) {
					filteredRows.add(commentary);
				}
			}
		}
		FilterResults results = new FilterResults();
		results.values = filteredRows;
		results.count = filteredRows.size();
		return results;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence query, FilterResults filterResults) {
		adapter.visibleRows.clear();
		adapter.visibleRows.addAll((List<Commentary>) filterResults.values);
		adapter.notifyDataSetChanged();
	}

}
