package flipboard.flipchat;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced so rapid taps on the flip button do not start several shares.
 */
class FeedItemViewAudio$$ViewInjector$1 extends DebouncingOnClickListener
{
  final FeedItemViewAudio$$ViewInjector injector;
  final FeedItemViewAudio target;

  FeedItemViewAudio$$ViewInjector$1(FeedItemViewAudio$$ViewInjector injector, FeedItemViewAudio target)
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
