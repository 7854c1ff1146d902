/*
 * Binds the image-post card's topic tag, title, image and gradient overlay by id. It wires the
 * flip button to the view's shareItem through a debounced listener. reset clears the four fields.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class FeedItemViewImagePost$$ViewInjector<T extends FeedItemViewImagePost>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.topicTag = ((TopicTagView)finder.castView((View)finder.findRequiredView(source, R.id.topic_tag, "field 'topicTag'"), R.id.topic_tag, "field 'topicTag'"));
    target.title = ((FLTextView)finder.castView((View)finder.findRequiredView(source, R.id.title_view, "field 'title'"), R.id.title_view, "field 'title'"));
    target.image = ((FLImageView)finder.castView((View)finder.findRequiredView(source, R.id.image_view, "field 'image'"), R.id.image_view, "field 'image'"));
    // The gradient is kept as a plain View, with no type cast; it only needs a background and a
    // visibility.
    target.gradient = ((View)finder.findRequiredView(source, R.id.feed_item_gradient, "field 'gradient'"));
    ((View)finder.findRequiredView(source, R.id.feed_item_flip_button, "method 'onFlipClicked'")).setOnClickListener(new FlipClickListener(this, target));
  }

  @Override
  public void reset(T target)
  {
    // The flip button's listener is left on that view, since the button has no field to clear.
    target.topicTag = null;
    target.title = null;
    target.image = null;
    target.gradient = null;
  }

  /**
   * DebouncingOnClickListener ignores repeat clicks in quick succession, so shareItem runs once
   * per double tap.
   */
  static class FlipClickListener extends DebouncingOnClickListener
  {
    final FeedItemViewImagePost$$ViewInjector injector;
    final FeedItemViewImagePost target;

    FlipClickListener(FeedItemViewImagePost$$ViewInjector injector, FeedItemViewImagePost target)
    {
      this.injector = injector;
      this.target = target;
    }

    @Override
    public final void doClick(View view)
    {
      // Shares the section and item stored by the card's last bindItem.
      this.target.shareItem();
    }
  }
}
