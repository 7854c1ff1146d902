/*
 * When the search field loses focus, collapses the search action view and empties the query
 * without submitting it; the emptied text reaches the query listener as a change, which restores
 * the full list.
 */
package flipboard.activities;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

class MagazineContributorsFragment$FocusListener implements View.OnFocusChangeListener {
	final MenuItem menuItem;
	final SearchView searchView;
	final MagazineContributorsFragment fragment;

	MagazineContributorsFragment$FocusListener(MagazineContributorsFragment fragment, MenuItem item, SearchView sv) {
		super();
		this.fragment = fragment;
		menuItem = item;
		searchView = sv;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			MenuItemCompat.collapseActionView(menuItem);
			searchView.setQuery("", false);
		}
	}

}
