/*
 * Binds the audio card's topic tag, image and play button by id. It wires the flip button to the
 * view's shareItem through a debounced listener. reset clears only the three fields.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class FeedItemViewAudio$$ViewInjector<T extends FeedItemViewAudio>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.topicTag = ((TopicTagView)finder.castView((View)finder.findRequiredView(source, R.id.topic_tag, "field 'topicTag'"), R.id.topic_tag, "field 'topicTag'"));
    target.image = ((FLImageView)finder.castView((View)finder.findRequiredView(source, R.id.image_view, "field 'image'"), R.id.image_view, "field 'image'"));
    // Each id here must exist in the card layout, or findRequiredView throws. The flip button
    // below is looked up only to receive the listener and is not stored in a field.
    target.playButton = ((ImageView)finder.castView((View)finder.findRequiredView(source, R.id.feed_item_play_button, "field 'playButton'"), R.id.feed_item_play_button, "field 'playButton'"));
    ((View)finder.findRequiredView(source, R.id.feed_item_flip_button, "method 'onFlipClicked'")).setOnClickListener(new FlipClickListener(this, target));
  }

  @Override
  public void reset(T target)
  {
    // The flip button is not a field, so its listener is not removed here.
    target.topicTag = null;
    target.image = null;
    target.playButton = null;
  }

  /**
   * DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a double
   * tap calls shareItem once.
   */
  static class FlipClickListener extends DebouncingOnClickListener
  {
    final FeedItemViewAudio$$ViewInjector injector;
    final FeedItemViewAudio target;

    FlipClickListener(FeedItemViewAudio$$ViewInjector injector, FeedItemViewAudio target)
    {
      this.injector = injector;
      this.target = target;
    }

    @Override
    public final void doClick(View view)
    {
      // Uses the section and item stored by the card's last bindItem.
      this.target.shareItem();
    }
  }
}
