package flipboard.flipchat;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced so rapid taps on the flip button do not start several shares.
 */
class FeedItemViewImage$$ViewInjector$1 extends DebouncingOnClickListener
{
  final FeedItemViewImage$$ViewInjector injector;
  final FeedItemViewImage target;

  FeedItemViewImage$$ViewInjector$1(FeedItemViewImage$$ViewInjector injector, FeedItemViewImage target)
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
