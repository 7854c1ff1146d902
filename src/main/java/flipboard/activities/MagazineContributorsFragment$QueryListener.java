/*
 * Refilters the contributor list on every text change; submit returns false so the search view
 * keeps its normal submit handling.
 */
package flipboard.activities;

import android.support.v7.widget.SearchView;

class MagazineContributorsFragment$QueryListener implements SearchView.OnQueryTextListener {
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$QueryListener(MagazineContributorsFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		fragment.adapter.getFilter().filter(s);
		return true;
	}

}
