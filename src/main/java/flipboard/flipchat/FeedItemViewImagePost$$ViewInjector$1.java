package flipboard.flipchat;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced so rapid taps on the flip button do not start several shares.
 */
class FeedItemViewImagePost$$ViewInjector$1 extends DebouncingOnClickListener
{
  final FeedItemViewImagePost$$ViewInjector injector;
  final FeedItemViewImagePost target;

  FeedItemViewImagePost$$ViewInjector$1(FeedItemViewImagePost$$ViewInjector injector, FeedItemViewImagePost target)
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
