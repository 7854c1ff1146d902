/*
 * A custom ViewGroup holding a grey placeholder, the picture view drawn over it, and a vertical
 * text block. setItem fills the texts and the picture. The flags set through PostItemView and the
 * page's shared text height then feed chooseLayout, which runs on every onMeasure and stores its
 * result in layout. onLayout reads that stored value, so it depends on a measure having run first.
 * setLayout can force a layout instead of the automatic choice.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.HintManager;
import flipboard.service.Section;

/**
 * Lays out a post: title, excerpt and attribution, with the item's picture on top, on the right,
 * behind the text (full bleed) or not at all, chosen from the picture and the room the card has.
 */
public class PostItemPhone extends ViewGroup implements PostItemView$ItemLayout {
    public final FLImageView imageView;
    /** Shown where the picture goes until it has loaded. */
    public final View imagePlaceholder;
    /** The text block: title, excerpt and attribution. */
    public final LinearLayout contentView;
    final FLTextView titleView;
    final FLTextView excerptView;
    final FLTextView attributionView;

    /** Set when the layout was picked by hand (debug layout picker). */
    public boolean layoutOverridden;
    public PostItemPhone$Layout forcedLayout;
    private PostItemPhone$Layout layout;
    private FeedItem item;
    private boolean canFullBleed;
    private boolean fullBleed;
    private boolean galleryPost;
    private int averageHeight;
    /**
     * item_padding is read once. It spaces the text lines, separates the text from the picture,
     * and is the gap beside an image-right picture.
     */
    private final int padding;

    public PostItemPhone(Context context) {
        super(context);
        padding = getResources().getDimensionPixelSize(R.dimen.item_padding);

        // The placeholder is added before imageView, and children are drawn in order, so the
        // picture covers it once the picture is drawn.
        imagePlaceholder = new View(context);
        imagePlaceholder.setBackgroundColor(getResources().getColor(R.color.gray_medium));
        addView(imagePlaceholder);

        imageView = new FLImageView(context);
        addView(imageView);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        titleView = new FLTextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        contentView.addView(titleView);
        excerptView = new FLTextView(context);
        excerptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Half padding above the excerpt and the attribution separates them from the line before.
        excerptView.setPadding(0, padding / 2, 0, 0);
        contentView.addView(excerptView);
        attributionView = new FLTextView(context);
        attributionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        attributionView.setPadding(0, padding / 2, 0, 0);
        contentView.addView(attributionView);
        addView(contentView);
    }

    /**
     * A null title, excerpt or attribution hides its view. A picture without a valid URL is
     * cleared, so a reused card does not keep an earlier picture.
     */
    final void setItem(Section section, FeedItem item) {
        this.item = item;
        String title = ItemDisplayUtil.getTitleText(item);
        titleView.setText(title);
        titleView.setVisibility(title != null ? VISIBLE : GONE);
        String excerpt = ItemDisplayUtil.getDetailText(item);
        excerptView.setText(excerpt);
        excerptView.setVisibility(excerpt != null ? VISIBLE : GONE);
        String attribution = ItemDisplayUtil.getSubtitleText(item);
        attributionView.setText(attribution);
        attributionView.setVisibility(attribution != null ? VISIBLE : GONE);
        Image image = item.getImage();
        if (image != null && image.hasValidUrl()) {
            imageView.setImage(image);
        } else {
            imageView.clearImage();
        }
        // The layout choice depends on the picture, so a new measure is requested to run
        // chooseLayout again.
        requestLayout();
    }

    /**
     * These three flags only store values and request no layout. They take effect at the next
     * measure.
     */
    final void setCanFullBleed(boolean canFullBleed) {
        this.canFullBleed = canFullBleed;
    }

    final void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }

    final void setIsGalleryPost(boolean galleryPost) {
        this.galleryPost = galleryPost;
    }

    /**
     * Forces a layout (debug layout picker).
     */
    public final void setLayout(PostItemPhone$Layout layout) {
        // layoutOverridden is never reset in this class. A null forcedLayout still falls through
        // to the automatic choice, because chooseLayout also checks it.
        layoutOverridden = true;
        forcedLayout = layout;
        requestLayout();
    }

    @Override
    public final PostItemPhone$Layout getLayout() {
        return layout;
    }

    @Override
    public final int getContentHeight() {
        // The value comes from the last measure, so it is 0 before the first one.
        return contentView.getMeasuredHeight();
    }

    @Override
    public final void setAverageHeight(int averageHeight) {
        // This shared height is used only to size the picture of an IMAGE_RIGHT card. A value of 0
        // means the card uses its own text height.
        this.averageHeight = averageHeight;
    }

    @Override
    public final void showHints() {
        // layout is null until the first measure, so no hint is shown before then. A card measured
        // without a picture shows no hint either.
        if (layout != null && layout != PostItemPhone$Layout.NO_IMAGE) {
            HintManager.instance.showHint(imageView, "postItemImage", null);
        }
    }

    /**
     * Checks run in this order: forced layout, missing picture, full bleed (which needs both
     * flags), gallery, then the card's shape.
     */
    private PostItemPhone$Layout chooseLayout(int width, int height) {
        if (layoutOverridden && forcedLayout != null) {
            return forcedLayout;
        }
        Image image = item != null ? item.getImage() : null;
        if (image == null || !image.hasValidUrl()) {
            return PostItemPhone$Layout.NO_IMAGE;
        }
        if (fullBleed && canFullBleed) {
            return PostItemPhone$Layout.FULL_BLEED;
        }
        if (galleryPost) {
            // Gallery posts lead with their picture.
            return PostItemPhone$Layout.IMAGE_TOP;
        }
        float ratio = image.aspectRatio();
        // A card counts as wide when its width exceeds 1.3 times its height. For example, at
        // 900x600, 900 > 780, so it is wide. A picture ratio of 0.75 (taller than wide) gives
        // IMAGE_RIGHT_FULL_HEIGHT, while a ratio of 1.5, or an unknown ratio of 0, gives
        // IMAGE_RIGHT. A zero height skips this branch.
        if (height > 0 && width > height * 1.3f) {
            // Wide, low cards keep the picture beside the text.
            return ratio > 0 && ratio < 1 ? PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT : PostItemPhone$Layout.IMAGE_RIGHT;
        }
        if (height > 0 && height < width * 0.6f) {
            return PostItemPhone$Layout.IMAGE_RIGHT;
        }
        return PostItemPhone$Layout.IMAGE_TOP;
    }

    private void setTextColor(int color) {
        titleView.setTextColor(color);
        excerptView.setTextColor(color);
        attributionView.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit, the card is treated as square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        layout = chooseLayout(width, height);
        boolean hasImage = layout != PostItemPhone$Layout.NO_IMAGE;
        imageView.setVisibility(hasImage ? VISIBLE : GONE);
        imagePlaceholder.setVisibility(hasImage ? VISIBLE : GONE);
        // Full bleed draws white text on a translucent black block over the picture. Every other
        // layout uses the normal title colour on a transparent background.
        setTextColor(layout == PostItemPhone$Layout.FULL_BLEED ? Color.WHITE : getResources().getColor(R.color.text_title));
        contentView.setBackgroundColor(layout == PostItemPhone$Layout.FULL_BLEED ? 0x80000000 : Color.TRANSPARENT);

        int textWidth;
        int imageWidth = 0;
        int imageHeight = 0;
        switch (layout) {
            case IMAGE_TOP: {
                textWidth = width;
                Image image = item != null ? item.getImage() : null;
                float ratio = image != null ? image.aspectRatio() : 0;
                imageWidth = width;
                // The picture's height follows its aspect ratio, or is half the card when the
                // ratio is unknown, and is capped at 60% of the card. For example, width 600 and
                // ratio 1.5 give 400. At a card height of 500 the cap is 300, so the height
                // becomes 300.
                imageHeight = ratio > 0 ? (int) (width / ratio) : height / 2;
                // The text keeps at least 40% of the card.
                imageHeight = Math.min(imageHeight, (int) (height * 0.6f));
                break;
            }
            case IMAGE_RIGHT:
            case IMAGE_RIGHT_FULL_HEIGHT:
                // The picture takes a third of the width, and the text gets the rest minus one
                // padding. For example, width 900 and padding 8 give a 300px picture and 592px of
                // text.
                imageWidth = width / 3;
                textWidth = width - imageWidth - padding;
                break;
            case FULL_BLEED:
                imageWidth = width;
                imageHeight = height;
                textWidth = width;
                break;
            default:
                textWidth = width;
                break;
        }
        // The text is measured before the picture because an IMAGE_RIGHT picture's height depends
        // on the text height.
        contentView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        if (layout == PostItemPhone$Layout.IMAGE_RIGHT) {
            // Beside the text, as tall as the text (or the shared height of the cards on the
            // page), square at most.
            int textHeight = averageHeight > 0 ? averageHeight : contentView.getMeasuredHeight();
            // For example, with imageWidth 300: a text height of 120 gives max(120, 150) = 150,
            // capped to 150. A text height of 400 gives 400, capped to 300, a square.
            imageHeight = Math.min(imageWidth, Math.max(textHeight, imageWidth / 2));
        } else if (layout == PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageHeight = height;
        }
        // In NO_IMAGE both picture views are GONE and are not measured.
        if (hasImage) {
            int imageWidthSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int imageHeightSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);
            imageView.measure(imageWidthSpec, imageHeightSpec);
            imagePlaceholder.measure(imageWidthSpec, imageHeightSpec);
        }
        // The card always takes the full width and height it was given. Text longer than the card
        // is cut off in onLayout.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int contentHeight = contentView.getMeasuredHeight();
        switch (layout) {
            case IMAGE_TOP: {
                int imageHeight = imageView.getMeasuredHeight();
                layoutImage(0, 0);
                // The text starts one padding below the picture, and its bottom is clamped to the
                // card's height.
                contentView.layout(0, imageHeight + padding, width, Math.min(height, imageHeight + padding + contentHeight));
                break;
            }
            case IMAGE_RIGHT:
            case IMAGE_RIGHT_FULL_HEIGHT:
                // The picture sits flush right at the top. The text starts at the top-left with
                // the narrower width it was measured at.
                layoutImage(width - imageView.getMeasuredWidth(), 0);
                contentView.layout(0, 0, contentView.getMeasuredWidth(), contentHeight);
                break;
            case FULL_BLEED:
                layoutImage(0, 0);
                // In full bleed, the text block is pinned to the bottom edge over the picture.
                contentView.layout(0, height - contentHeight, width, height);
                break;
            default:
                contentView.layout(0, 0, width, Math.min(height, contentHeight));
                break;
        }
    }

    /**
     * The placeholder and the picture get identical bounds, so the grey shows exactly where the
     * picture will appear.
     */
    private void layoutImage(int x, int y) {
        imagePlaceholder.layout(x, y, x + imagePlaceholder.getMeasuredWidth(), y + imagePlaceholder.getMeasuredHeight());
        imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
    }
}
