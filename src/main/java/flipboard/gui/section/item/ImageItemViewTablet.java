/*
 * Tablet version that shows a feed item as an image filling the whole view, with a title and a
 * single Attribution bar drawn near the bottom over a gradient. setItem binds the item and keeps
 * the section. The first time onMeasure sees a width below 300dp it replaces the attribution with
 * a compact layout and binds it again from the stored section and item. onLayout places the
 * attribution above the bottom inset and the title directly above it. Clicks on the image and the
 * video button are forwarded to this view's own listeners.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class ImageItemViewTablet extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, ItemView {

    FLImageView imageView;
    FLStaticTextView titleView;
    Attribution attribution;
    ImageButton videoButton;

    private final int sidePadding = getResources().getDimensionPixelSize(R.dimen.gridview_double_vertical_gap);
    /**
     * Found by id in onFinishInflate; this class never changes its visibility, only its height and
     * position.
     */
    private View bottomGradient;

    FeedItem feedItem;
    /**
     * Limits the compact attribution swap to one per view; it is never reset, so the compact bar
     * stays even if the width later grows past 300dp.
     */
    private boolean attributionInflated;
    /**
     * Kept so that onMeasure can bind the replacement attribution with the same section as
     * setItem.
     */
    private Section section;

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        attribution = (Attribution) findViewById(R.id.item_attribution);
        bottomGradient = findViewById(R.id.feed_item_gradient);
    }

    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;
        setTag(feedItem);

        // Each bind removes any earlier button and adds a new one only for a video item.
        if (videoButton != null) {
            removeView(videoButton);
            videoButton = null;
        }
        if (feedItem.isVideo()) {
            videoButton = new ImageButton(getContext());
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.video_play_button);
            // The play button forwards its click to this view, like a click on the image.
            videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
            addView(videoButton);
        }

        imageView.setImage(feedItem.getImage());
        String titleText = feedItem.getStrippedTitle();
        // Visibility is reset on every bind, so a reused view shows a title again after an earlier
        // item hid it.
        titleView.setVisibility(VISIBLE);
        if (titleText != null) {
            titleView.setText(titleText);
        } else {
            if (ItemDisplayUtil.getItemText(feedItem) != null) {
                titleView.setText(ItemDisplayUtil.getItemText(feedItem));
            } else {
                titleView.setVisibility(GONE);
            }
        }
        attribution.bind(section, feedItem);
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int msWidth = MeasureSpec.getSize(widthSpec);
        int msHeight = MeasureSpec.getSize(heightSpec);
        int dpWidth = (int)(msWidth / getResources().getDisplayMetrics().density);
        if (dpWidth < 300) {
            // Needs setItem to have run, because the new view is bound with the stored section and
            // item. setId gives it the old id, so lookups by R.id.item_attribution still find it.
            if (!attributionInflated) {
                removeView((View) attribution);
                attribution = (Attribution) inflate(getContext(), R.layout.attribution_sub, null);
                attribution.setId(R.id.item_attribution);
                attribution.bind(section, feedItem);
                addView((View) attribution);
                attributionInflated = true;
            }
        }

        int availableWidth = msWidth - getPaddingLeft() - getPaddingRight();
        int availableHeight = msHeight - getPaddingTop() - getPaddingBottom();
        int contentWidth = availableWidth - 2 * sidePadding;
        int contentHeight = availableHeight - 2 * getPaddingBottom();

        // Always inverted, because the attribution is drawn over the image.
        attribution.setInverted(true);
        // The image takes exactly all the space inside the padding.
        imageView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
        // The attribution's width is inset by sidePadding on each side, and its height is capped
        // the same way.
        attribution.measure(MeasureSpec.makeMeasureSpec(availableWidth - 2 * sidePadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight - 2 * sidePadding, MeasureSpec.AT_MOST));
        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
            // Measured only when the title is visible, at 1.5 times the title and attribution
            // heights together, e.g. 90px + 60px gives 225px.
            bottomGradient.measure(widthSpec, MeasureSpec.makeMeasureSpec((int)(1.5 * (titleView.getMeasuredHeight() + attribution.getMeasuredHeight())), MeasureSpec.EXACTLY));
        }
        if (videoButton != null) {
            videoButton.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(msWidth, msHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int leftSide = getPaddingLeft();
        int topSide = getPaddingTop();
        // Only the bottom padding is taken off, so this is the y position of the inner bottom
        // edge, not a height.
        int availableHeight = bottom - top  - getPaddingBottom();

        imageView.layout(leftSide, topSide, leftSide + imageView.getMeasuredWidth(), topSide + imageView.getMeasuredHeight());
        int attLeft = leftSide + sidePadding;
        // Despite its name this is the attribution's bottom edge, one sidePadding above the inner
        // bottom.
        int attTop = availableHeight - sidePadding;
        attribution.layout(attLeft, attTop - attribution.getMeasuredHeight(), attLeft + attribution.getMeasuredWidth(), attTop);
        if (titleView.getVisibility() == VISIBLE) {
            // The title sits directly on top of the attribution and is indented one more
            // sidePadding than the attribution.
            titleView.layout(attLeft + sidePadding, attTop - attribution.getMeasuredHeight() - titleView.getMeasuredHeight(),
                    attLeft + sidePadding + titleView.getMeasuredWidth(), attTop - attribution.getMeasuredHeight());
            titleView.setTextColor(imageView.getBottom() >= titleView.getTop() ? getResources().getColor(R.color.snow_on_blue_two) : getResources().getColor(R.color.snow_on_dark_blue));
        }
        if (bottomGradient.getVisibility() == VISIBLE) {
            bottomGradient.layout(0, imageView.getBottom() - bottomGradient.getMeasuredHeight(),
                    bottomGradient.getMeasuredWidth(), imageView.getBottom());
        }
        if (videoButton != null) {
            // The play button is centred on the image's measured width counted from x = 0, and
            // vertically on the image's position.
            int buttonLeft = imageView.getMeasuredWidth() / 2 - videoButton.getMeasuredWidth() / 2;
            int buttonTop = (imageView.getTop() + imageView.getMeasuredHeight() / 2 - videoButton.getMeasuredHeight() / 2);
            videoButton.layout(buttonLeft, buttonTop, buttonLeft + videoButton.getMeasuredWidth(), buttonTop + videoButton.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        return performLongClick();
    }
}
