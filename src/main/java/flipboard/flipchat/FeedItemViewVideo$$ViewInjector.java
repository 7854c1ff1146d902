/*
 * Binds the video view's topicTag and image fields to their child views by id, sends flip-button
 * taps to onFlipClicked through a debouncing listener, and nulls both fields on reset.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class FeedItemViewVideo$$ViewInjector<T extends FeedItemViewVideo> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.topicTag = (TopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_tag, "field 'topicTag'"), R.id.topic_tag, "field 'topicTag'");
    // As with the tag, a layout without image_view makes this required lookup fail rather than
    // leave image null.
    target.image = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.image_view, "field 'image'"), R.id.image_view, "field 'image'");
    ((View) finder.findRequiredView(source, R.id.feed_item_flip_button, "method 'onFlipClicked'")).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onFlipClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.topicTag = null;
    target.image = null;
  }
}
