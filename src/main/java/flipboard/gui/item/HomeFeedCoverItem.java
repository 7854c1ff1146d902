/*
 * Shows a home-feed cover card: a title with attribution, optionally over a full-card image. Each
 * constructor reads the inverted attribute, inflates the layout into this group and injects the
 * child views, in that order. onMeasure fills the offered height when inverted and otherwise fits
 * the title and attribution. onLayout places the image and ripple at the top and stacks the
 * attribution and title up from the bottom. setItem binds text and attribution and, in inverted
 * mode, the image and light colors.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLImageView$Align;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

import io.sweers.barber.Barber;

/**
 * Cover item for the Home feed view.
 * <p/>
 * Shows the item's image if {@code inverted} is set and the item has an image. Otherwise shows only the title and attribution.
 */
public class HomeFeedCoverItem extends FLViewGroup implements ItemView {

    FeedItem feedItem;

    FLImageView itemImageView;
    FLStaticTextView titleTextView;
    AttributionSmall attributionSmall;
    View rippleView;

    public boolean inverted;

    public HomeFeedCoverItem(Context context) {
        super(context);
        this.applyStyle(null);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyStyle(attrs);
    }

    public HomeFeedCoverItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyStyle(attrs);
    }

    /**
     * Styling runs before inflation so inverted is known early; injection must follow inflation,
     * because attributionSmall is used right after and is null until then.
     */
    private void applyStyle(AttributeSet attrs) {
        Barber.style(this, attrs, R.styleable.HomeFeedCoverItem);
        LayoutInflater.from(getContext()).inflate(R.layout.home_feed_cover_item, this);
        ButterKnife.inject(this);
        attributionSmall.setTouchFeedbackDisabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int measuredWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);

        int measuredHeight;
        int measuredHeightSpec;

        //noinspection ConstantConditions
        measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec);
        //noinspection ConstantConditions
        measureChildView(attributionSmall, widthMeasureSpec, heightMeasureSpec);

        // The image is measured here in both modes, then remeasured to the exact card size when
        // inverted.
        measureChildView(itemImageView, widthMeasureSpec, heightMeasureSpec);

        // Inverted: the card takes its height from the spec and the image fills the whole card.
        if (inverted) {
            measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            measuredHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            itemImageView.measure(measuredWidthSpec, measuredHeightSpec);
        } else {
            // Otherwise the height is the combined height of title and attribution plus vertical
            // padding, even though the image was measured.
            measuredHeight = getTotalMeasuredHeight(titleTextView, attributionSmall) + getPaddingTop() + getPaddingBottom();
        }

        measuredHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        // The ripple always covers the full measured card.
        rippleView.measure(measuredWidthSpec, measuredHeightSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();

        //noinspection ConstantConditions
        layoutFromTop(itemImageView, 0, left, right, 1);
        // The ripple ignores padding and spans the full width; the image respects the horizontal
        // padding.
        layoutFromTop(rippleView, 0, 0, r - l, 1);

        int bottom = b - t - getPaddingBottom();
        // The amount returned for the attribution is taken off bottom, so the title is laid out
        // directly above it.
        bottom -= layoutFromBottom(attributionSmall, bottom, left, right, 1);
        layoutFromBottom(titleTextView, bottom, left, right, 1);
    }

    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        setTag(feedItem);
        this.feedItem = feedItem;

        titleTextView.setText(feedItem.getStrippedTitle());
        //noinspection ConstantConditions
        attributionSmall.bind(section, feedItem);

        // Inverted colors apply only while an image exists; without one the card falls back to the
        // normal title color and attribution.
        if (inverted) {
            titleTextView.setTextColor(getResources().getColor(R.color.page_background));
            attributionSmall.setInverted(true);

            if (feedItem.hasImage()) {
                Image image = feedItem.getImage();
                if (image != null) {
                    // A "nocrop" hint switches the image to FIT alignment so it is not cropped.
                    if (image.original_hints != null && image.original_hints.contains("nocrop")) {
                        itemImageView.setAlign(FLImageView$Align.FIT);
                    }
                    itemImageView.setOriginalSize(image.original_width, image.original_height);
                    itemImageView.setImage(feedItem.getImage());
                }
                itemImageView.setVisibility(View.VISIBLE);
            } else {
                itemImageView.setVisibility(View.GONE);
                titleTextView.setTextColor(getResources().getColor(R.color.title_text));
                attributionSmall.setInverted(false);
            }
        } else {
            itemImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }
}
