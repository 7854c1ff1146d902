/*
 * Bus handler that draws the page holding a given item into a shared bitmap for the detail screen.
 * It acts only when the message's remote id matches this section's TOC remote id. It allocates the
 * bitmap once, at flip-view size, if none exists. It clears the shared bitmap when there are no
 * flip views or no page at the item's index.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.gui.flipping.FlipTransitionViews;

import rx.functions.Action1;

class SectionFragment$14 implements Action1 {
    final SectionFragment this$0;

    SectionFragment$14(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public void call(Object obj) {
        SectionFragment$DetailActivitySnapshotMessage detailActivitySnapshotMessage = (SectionFragment$DetailActivitySnapshotMessage) obj;
        if (detailActivitySnapshotMessage.remoteId != null && detailActivitySnapshotMessage.remoteId.equals(this.this$0.section.tocSection.remoteid)) {
            SectionFragment fragment = this.this$0;
            String itemId = detailActivitySnapshotMessage.itemId;
            FlipTransitionViews flipViews = fragment.flipViews;
            if (flipViews != null) {
                int index = fragment.indexOfItem(itemId);
                // The bitmap is reused across messages and created only when absent and the view
                // has a positive size, because createBitmap rejects zero dimensions.
                if (DetailActivity.sharedBitmap == null && fragment.flipViews.getWidth() > 0 && fragment.flipViews.getHeight() > 0) {
                    // RGB_565 uses 2 bytes per pixel, so a 1080x1920 view takes about 4 MB instead
                    // of about 8 MB with ARGB_8888.
                    DetailActivity.sharedBitmap = Bitmap.createBitmap(fragment.flipViews.getWidth(), fragment.flipViews.getHeight(), Bitmap.Config.RGB_565);
                }
                if (DetailActivity.sharedBitmap != null) {
                    Canvas canvas = new Canvas(DetailActivity.sharedBitmap);
                    View view = flipViews.getPage(index);
                    if (view != null) {
                        view.draw(canvas);
                    } else {
                        DetailActivity.sharedBitmap = null;
                    }
                }
            } else {
                DetailActivity.sharedBitmap = null;
            }
        }
    }
}
