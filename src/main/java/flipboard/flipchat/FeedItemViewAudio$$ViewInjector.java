package flipboard.flipchat;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;

/**
 * Binds the audio item's views and the flip button's share action.
 */
public class FeedItemViewAudio$$ViewInjector<T extends FeedItemViewAudio>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.topicTag = ((TopicTagView)finder.castView((View)finder.findRequiredView(source, 2131886297, "field 'topicTag'"), 2131886297, "field 'topicTag'"));
    target.image = ((FLImageView)finder.castView((View)finder.findRequiredView(source, 2131886170, "field 'image'"), 2131886170, "field 'image'"));
    target.playButton = ((ImageView)finder.castView((View)finder.findRequiredView(source, 2131886557, "field 'playButton'"), 2131886557, "field 'playButton'"));
    ((View)finder.findRequiredView(source, 2131886558, "method 'onFlipClicked'")).setOnClickListener(new FeedItemViewAudio$$ViewInjector$1(this, target));
  }

  /**
   * The flip button keeps its listener; only the fields are cleared.
   */
  @Override
  public void reset(T target)
  {
    target.topicTag = null;
    target.image = null;
    target.playButton = null;
  }
}
