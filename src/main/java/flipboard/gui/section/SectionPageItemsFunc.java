/*
 * Flattens one page item into the items to log. An app cover yields its child items, or, when it
 * has none, the item stored as the tag of the page's first item view. A list item yields its
 * referredByItems, and any other item yields itself.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import rx.Observable;
import rx.functions.Func1;

class SectionPageItemsFunc implements Func1 {
    final SectionPage page;

    SectionPageItemsFunc(SectionPage page) {
        this.page = page;
    }

    @Override
    public Object call(Object o) {
        FeedItem item = (FeedItem) o;
        return item.isAppCover() ?
                item.items != null && !item.items.isEmpty() ?
                        Observable.from(item.items) : Observable.just((FeedItem) page.itemViews.get(0).getTag()) : item.isType("list") ?
                        Observable.from(item.referredByItems) : Observable.just(item);
    }
}
