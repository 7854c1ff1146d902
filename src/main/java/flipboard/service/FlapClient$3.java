package flipboard.service;

import flipboard.model.SearchResultItem;

import rx.functions.Func1;

/**
 * Passes only items whose category is the mention category; a null category is dropped.
 */
final class FlapClient$3
		implements Func1<SearchResultItem, Boolean>
{
	@Override
	public final Boolean call(SearchResultItem item) {
		if ((item.category != null) && (item.category.equals(SearchResultItem.CATEGORY_MENTION))) {
			return true;
		}
		return false;
	}
}
