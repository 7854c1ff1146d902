/*
 * Shows one image item on tablets: the image, the item's title and subtitle, and a play button
 * when the item is a video. onFinishInflate looks up the child views and sets up the image view,
 * and setItem then fills them, so setItem must be called only after inflation. getItem returns the
 * item passed to the last setItem call.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextIntf;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

public class ImageDetailTabletView extends FLRelativeLayout implements DetailView {
    FLImageView imageView;
    /**
     * The item's title as given to the title view, or null when the item has none.
     */
    String title;
    private FeedItem item;
    private FLTextIntf subtitleView;
    private ImageButton videoButton;

    public ImageDetailTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FLTextIntf titleView;

    /**
     * Sets the image, title and subtitle from the item, and tags the image view with the item. For
     * a video, the play button is made visible and tagged with the item as well.
     */
    public void setItem(FeedItem item) {
        this.item = item;
        title = (item != null && item.title != null) ? item.title : null;
        imageView.setImage(item.getImage());
        titleView.setText(title);
        imageView.setTag(item);
        subtitleView.setText(ItemDisplayUtil.getSubtitleText(item));
        if (item.isVideo()) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setTag(item);
        }
    }

    /**
     * Looks up the child views by id; setItem relies on them, so inflation must finish before any
     * item is set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (FLImageView)this.findViewById(R.id.media_view);
        imageView.setListener(new FLImageView.Listener() {
            @Override
            public final void onImageLoaded(BitmapManager.Handle result) {
                // An image with transparency gets a solid background color, set on the main thread
                // so the image view is changed only there.
                if (result != null && result.hasTransparency()) {
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        public void run() {
                            imageView.setBackgroundColor(getContext().getResources().getColor(R.color.image_content_background_color));
                        }
                    });
                }
            }

            @Override
            public final void onImageCleared() {
            }

            @Override
            public final void onDownloadStatus(Download$Status status) {
            }
        });
        // Fades the image in, turns off scaling and aligns the image to fit within the view.
        imageView.setFade(true);
        imageView.setScaling(false);
        imageView.setAlign(FLImageView$Align.FIT);
        titleView = (FLTextIntf) this.findViewById(R.id.magazine_title);
        subtitleView = (FLTextIntf) this.findViewById(R.id.magazine_subtitle);
        videoButton = (ImageButton) this.findViewById(R.id.media_play_video);
    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }
}
