/*
 * Binds the holder's feedItemView field to the feed_item_view child and nulls it on reset. The
 * cast means that child must implement ConversationFeedItemView, as the text-post and video views
 * do.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class MessagesAdapter$FeedItemViewHolder$$ViewInjector<T extends MessagesAdapter$FeedItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.feedItemView = (ConversationFeedItemView) finder.castView((View) finder.findRequiredView(source, R.id.feed_item_view, "field 'feedItemView'"), R.id.feed_item_view, "field 'feedItemView'");
  }

  @Override public void reset(T target) {
    target.feedItemView = null;
  }
}
