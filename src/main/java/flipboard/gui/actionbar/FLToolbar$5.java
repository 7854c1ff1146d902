package flipboard.gui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;

/**
 * Re-tints the like item when the item's commentary changes.
 */
class FLToolbar$5 implements HasCommentaryItem$CommentaryChangedObserver {
  final FLToolbar toolbar;

  FLToolbar$5(FLToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void onCommentaryChanged(final HasCommentaryItem item) {
    // Commentary arrives on request threads; the menu is changed on the main thread.
    FlipboardManager.instance.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The like item may have been removed from the menu, and the item may not be a FeedItem.
        // Either case is skipped.
        MenuItem likeItem = toolbar.getMenu().findItem(R.id.toggle_like);
        if (likeItem != null && item instanceof FeedItem) {
          boolean liked = ((FeedItem) item).isLiked();
          // The icon is mutated so the new tint does not reach other users of the drawable.
          Drawable tinted = toolbar.tintIcon(likeItem.getIcon().mutate(), liked);
          likeItem.setIcon(tinted);
        }
      }
    });
  }
}
