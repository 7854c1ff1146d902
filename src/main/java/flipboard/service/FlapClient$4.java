package flipboard.service;

import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SearchResultItem;

import rx.Observable;
import rx.Subscriber;

/**
 * Calls the server synchronously and streams the parsed items one by one to the subscriber.
 */
final class FlapClient$4 implements Observable.OnSubscribe<SearchResultItem> {
	final String term;

	FlapClient$4(String term) {
		this.term = term;
	}

	@Override
	public final void call(Subscriber<? super SearchResultItem> subscriber) {
		try {
			JsonIterator iterator = JsonSerializationWrapper.iterate(FlapClient.getNetwork().getPeopleToMention(this.term).getBody().in(), SearchResultItem.class);
			while (iterator.hasNext()) {
				subscriber.onNext((SearchResultItem) iterator.next());
			}
			// Completion is signalled only after every item has been emitted.
			subscriber.onCompleted();
		} catch (Throwable t) {
			// Any failure, including a network or parse error, ends the stream with an error.
			subscriber.onError(t);
		}
	}
}
