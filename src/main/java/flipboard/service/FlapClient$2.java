package flipboard.service;

import flipboard.model.SearchResultItem;

import rx.functions.Action1;

/**
 * Tags each search result with the query that produced it.
 */
final class FlapClient$2 implements Action1<SearchResultItem> {
	final String term;

	FlapClient$2(String term) {
		this.term = term;
	}

	@Override
	public final void call(SearchResultItem item) {
		item.searchTerm = this.term;
	}
}
