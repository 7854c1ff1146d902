/*
 * Shows one magazine feed item as a carousel tile, with a white border around the title, subtitle
 * and optional sponsored label, followed below by an optional description and follow button. After
 * inflation, onFinishInflate injects the child fields and caches the side padding and the frame
 * drawable height. The carousel calls setTileSize to fix the border size, setItem to fill the
 * texts, and setInterpolation to fade the optional views as the tile moves away from the center.
 * onMeasure fits the text inside the border and gives the description whatever height is left, and
 * onLayout vertically centers the whole stack.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.CarouselView$CarouselTile;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FollowButton;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

/**
 * A magazine tile view shown as a carousel tile.
 */
public class PaginatedMagazineTile extends FLViewGroup implements CarouselView$CarouselTile, ItemView {
    /** Title view of the tile. */
    public FLTextView titleView;

    /** Description of item */
    public FLTextView descriptionView;

    /** The subtitle text, including the author's name. */
    public FLTextView subTitleView;

    /** White border view of the tile. */
    public View whiteBorderView;

    /** Follow button for the magazine. */
    public FollowButton followButton;
    /**
     * Optional; setItem shows it only for sponsored items and otherwise sets it GONE.
     */
    public FLTextView sponsoredLabel;

    /** The item shown in this tile. */
    private FeedItem item;

    /**
     * Intrinsic height of the magazine_tile_frame drawable; onLayout subtracts it from the free
     * height when a follow button exists.
     */
    private int drawableHeight;
    private int sidePadding;

    /**
     * Set by setTileSize; onMeasure sizes the border exactly to these, so they must be set before
     * the first measure or the border measures 0 by 0.
     */
    private int width;
    private int height;

    public PaginatedMagazineTile(Context context) {
        super(context);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

     @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection has to come first because every later method reads the injected fields.
        ButterKnife.inject(this);

        sidePadding = getContext().getResources().getDimensionPixelSize(R.dimen.item_padding);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.magazine_tile_frame, null);
        drawableHeight = drawable.getIntrinsicHeight();
    }

    /**
     * Set the size of the tile.
     *
     * @param width the width
     * @param height the height
     */
    @Override
    public final void setTileSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Set the interpolation value of the tile out of the whole group, where 0 is the center.
     *
     * @param interpolation the interpolation value
     */
    @Override
    public final void setInterpolation(float interpolation) {
        // At interpolation 0 (center) the description alpha is 0.75 and the follow button alpha is
        // 1; at 0.5 they are 0.25 and 0.5.
        float abs = 1 - Math.abs(interpolation);
        if(descriptionView != null) descriptionView.setAlpha(abs - 0.25f);
        if(followButton != null) followButton.setAlpha(abs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int borderWidth = width;
        int borderHeight = height;
        whiteBorderView.measure(View.MeasureSpec.makeMeasureSpec(borderWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(borderHeight, View.MeasureSpec.EXACTLY));

        // Text inside the border gets the border width minus sidePadding on each side, e.g. 300 -
        // 2 * 16 = 268, with an unconstrained height.
        int margin = 2 * sidePadding;
        int titleMeasuredWidth = borderWidth - margin;
        titleView.measure(View.MeasureSpec.makeMeasureSpec(titleMeasuredWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if(sponsoredLabel != null && sponsoredLabel.getVisibility() != GONE) {
            sponsoredLabel.measure(View.MeasureSpec.makeMeasureSpec(titleMeasuredWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        subTitleView.measure(View.MeasureSpec.makeMeasureSpec(titleMeasuredWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The description's height budget is the inner height minus the border and the follow
        // button, e.g. 600 - 400 - 48 = 152.
        int heightAllocated = (View.MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this
                .getPaddingBottom());
        heightAllocated -= borderHeight;

        if(followButton != null) {
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            followButton.measure(measuredHeight, measuredHeight);
            heightAllocated -= followButton.getMeasuredHeight();
        }

        if (descriptionView != null) {
            // The description may grow up to the tile width plus both side paddings.
            int width2 = View.MeasureSpec.makeMeasureSpec(width + 2 * sidePadding, View.MeasureSpec.AT_MOST);
            descriptionView.measure(width2, View.MeasureSpec.makeMeasureSpec(heightAllocated, View.MeasureSpec.AT_MOST));
        }

        // The tile always takes the full spec sizes, not a size derived from its children.
        this.setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize
                (heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = this.getPaddingLeft();
        final int right = r - l - this.getPaddingRight();
        final int top = this.getPaddingTop();

        // Free vertical space is the inner height minus the border, the frame drawable height
        // (only with a follow button) and three description lines plus margins.
        int border = b - t - this.getPaddingBottom()  - top - getChildHeight(whiteBorderView);
        if (followButton != null) {
            border -= drawableHeight;
        }

        // Reserve room for three lines of description.
        if (descriptionView != null) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) descriptionView.getLayoutParams();
            border -= marginLayoutParams.topMargin + descriptionView.getLineHeight()*3 + marginLayoutParams.bottomMargin;
        }
        // Half of the free space goes above the border to center the stack, e.g. 600 - 400 - 40 -
        // (8 + 3 * 20 + 8) = 84 gives l1 = top + 42.
        int l1 = top + border / 2;
        int lHeight = layoutFromTop(whiteBorderView, l1, left, right, 1);
        // nexT is the border's bottom edge; the description and then the follow button stack below
        // it.
        int nexT = l1 + lHeight;


        // Place the title and subtitle inside the border.
        int recentL  = l1 + sidePadding;
        // The subtitle's top is the title's top plus the height layoutFromTop returns for the title,
        // so it sits directly below it.
        int titleHeight = recentL + layoutFromTop(titleView, recentL, left, right, 1);
        layoutFromTop(subTitleView, titleHeight, left, right, 1);

        if(sponsoredLabel != null && sponsoredLabel.getVisibility() != GONE) {
            // The label is bottom-aligned, sidePadding above the border's bottom edge.
            layoutFromBottom(sponsoredLabel, l1 + whiteBorderView.getMeasuredHeight() - sidePadding, left, right, 1);
        }

        nexT = nexT + layoutFromTop(descriptionView, nexT, left, right, 1);

        // The follow button sits directly under the description, using the height returned for it.
        layoutFromTop(followButton, nexT, left, right, 1);

    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        // The subtitle is empty when the author name is null or empty; otherwise it is formatted
        // with by_author_format.
        subTitleView.setText(item.getAuthorDisplayName() != null
                && !item.getAuthorDisplayName().isEmpty() ?
                String.format(getResources().getString(R.string.by_author_format), item.getAuthorDisplayName()) : "");

        if (descriptionView != null) {
            descriptionView.setText(item.getDescription());
        }

        if (followButton != null) {
            followButton.setSectionLink(new FeedSectionLink(this.item));
            followButton.setInverted(true);
            followButton.centerIcon();
            followButton.setFrom("pagebox");
        }

        // Setting GONE matters because onMeasure and onLayout skip a GONE label.
        if (sponsoredLabel != null) {
            if (this.item.sponsored) {
                sponsoredLabel.setText(getResources().getString(R.string.sponsored_label));
                sponsoredLabel.setVisibility(View.VISIBLE);
            } else {
                sponsoredLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
