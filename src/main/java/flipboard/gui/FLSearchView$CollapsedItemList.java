/*
 * SearchResultItem marked as a collapsed row; it carries the results folded into it, so opening
 * the row can put them back in its place.
 */
package flipboard.gui;

import java.util.List;

import flipboard.model.SearchResultItem;

/**
 * A search row standing for several results folded into one "n more" row; the folded results are
 * kept so they can be shown when the row is opened.
 */
public class FLSearchView$CollapsedItemList extends SearchResultItem {
    public final FLSearchView searchView;
    public final List<SearchResultItem> items;

    public FLSearchView$CollapsedItemList(FLSearchView searchView, List<SearchResultItem> items) {
        this.searchView = searchView;
        this.items = items;
        // FEED_TYPE_COLLAPSED keeps this row apart from the result types that showResults groups
        // by.
        feedType = FEED_TYPE_COLLAPSED;
    }
}
