/*
 * Binds the text-post view's topicTag, title and excerpt fields to their child views by id, and
 * sends taps on the flip button to the view's onFlipClicked through a debouncing click listener.
 * reset nulls the three fields again.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class FeedItemViewTextPost$$ViewInjector<T extends FeedItemViewTextPost> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup is required, so a layout without one of these ids fails here instead of leaving
    // the field null.
    target.topicTag = (TopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_tag, "field 'topicTag'"), R.id.topic_tag, "field 'topicTag'");
    target.title = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_view, "field 'title'"), R.id.title_view, "field 'title'");
    target.excerpt = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.feed_item_excerpt, "field 'excerpt'"), R.id.feed_item_excerpt, "field 'excerpt'");
    ((View) finder.findRequiredView(source, R.id.feed_item_flip_button, "method 'onFlipClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onFlipClicked();
        }
      });
  }

  /**
   * Only the field references are cleared; the listener set on the flip button stays attached.
   */
  @Override public void reset(T target) {
    target.topicTag = null;
    target.title = null;
    target.excerpt = null;
  }
}
