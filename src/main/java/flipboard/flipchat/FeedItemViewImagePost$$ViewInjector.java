package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

/**
 * Binds the post's title, image and gradient, and sets the flip button's share action.
 */
public class FeedItemViewImagePost$$ViewInjector<T extends FeedItemViewImagePost>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    target.topicTag = ((TopicTagView)finder.castView((View)finder.findRequiredView(source, 2131886297, "field 'topicTag'"), 2131886297, "field 'topicTag'"));
    target.title = ((FLTextView)finder.castView((View)finder.findRequiredView(source, 2131886138, "field 'title'"), 2131886138, "field 'title'"));
    target.image = ((FLImageView)finder.castView((View)finder.findRequiredView(source, 2131886170, "field 'image'"), 2131886170, "field 'image'"));
    // Taken as a plain View, since only its background and visibility are set.
    target.gradient = ((View)finder.findRequiredView(source, 2131886559, "field 'gradient'"));
    ((View)finder.findRequiredView(source, 2131886558, "method 'onFlipClicked'")).setOnClickListener(new FlipClickListener(this, target));
  }

  @Override
  public void reset(T target)
  {
    // The flip button keeps its listener; only the fields are cleared.
    target.topicTag = null;
    target.title = null;
    target.image = null;
    target.gradient = null;
  }

  /**
   * Debounced so rapid taps on the flip button do not start several shares.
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
      // Shares the item bound to this view.
      this.target.shareItem();
    }
  }
}
