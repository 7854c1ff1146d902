/*
 * Shows a feed item on a phone as a large image with a title, a service attribution bar at the top
 * and footer bars at the bottom. onFinishInflate finds the child views, setItem binds a FeedItem
 * into them, and onMeasure picks which bars to show from the width in dp. onMeasure also decides
 * fullBleedLayout from the image's aspect ratio and the fullBleed flag. onLayout reads
 * fullBleedLayout and the measured sizes left by onMeasure, so it depends on a measure pass having
 * run first. Clicks and long clicks on the image are forwarded to this view, so listeners set on
 * the whole view receive them.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class ImageItemViewPhone extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, ItemView {
    FLImageView imageView;
    FLStaticTextView titleView;
    FeedItem feedItem;
    AttributionServiceInfo attributionServiceInfo;
    View topGradient;
    View bottomGradient;
    ItemActionBar itemActionBar;
    AttributionSocial attributionSocial;
    /**
     * Compact footer bar that onMeasure shows in place of the service info and the action bar when
     * the view is narrower than 300dp.
     */
    private AttributionSmall attributionSmall;
    /**
     * Created in setItem only for a video item and null otherwise; onMeasure and onLayout skip it
     * when it is null.
     */
    ImageButton videoButton;

    /**
     * Read while the fields are initialised; it insets the title from each side, and contentWidth
     * loses twice this value.
     */
    private final int sidePadding = getResources().getDimensionPixelSize(R.dimen.gridview_double_vertical_gap);
    /**
     * When set, the attribution bars are drawn inverted even when the image does not fill the
     * view; it is read only in onMeasure, so it takes effect at the next measure.
     */
    private boolean inverted;
    /**
     * Set by the caller; it forces fullBleedLayout and moves the attribution down by the status
     * bar height in onLayout.
     */
    private boolean fullBleed;
    /**
     * Gap left between the bottom of the title and the top of the footer bar stack in onLayout.
     */
    private int textMargin;
    // True if the image fills the whole view, either because of fullBleed or because
    // its aspect ratio is close to the view's; layout and gradients are lined up accordingly
    private boolean fullBleedLayout;

    public ImageItemViewPhone(Context context, AttributeSet attrs) {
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
        attributionServiceInfo = (AttributionServiceInfo) findViewById(R.id.item_attribution);
        attributionSmall = (AttributionSmall)findViewById(R.id.bar);
        textMargin = getResources().getDimensionPixelSize(R.dimen.multi_column_horizontal_column_gap);
        // topGradient, bottomGradient, itemActionBar and attributionSocial stay null until this
        // injection runs, so setItem and onMeasure must come after inflation.
        ButterKnife.inject(this);
    }

    @Override
    public final void setItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        // The tag lets code that holds only the view get back to the item it shows.
        setTag(feedItem);

        if (feedItem.isVideo()) {
            videoButton = new ImageButton(getContext());
            // With no background only the play icon is drawn, centred over the image by onLayout.
            videoButton.setBackgroundDrawable(null);
            videoButton.setImageResource(R.drawable.video_play_button);
            videoButton.setOnClickListener(this);
            addView(videoButton);
        }

        imageView.setImage(feedItem.getImage());
        String text = feedItem.getPrimaryItem().getPlainText();
        String titleText = feedItem.getStrippedTitle();
        // The title is hidden when the primary item's plain text equals the stripped title, e.g.
        // both "Sunset". Two nulls do not count, because text must be non-null.
        boolean oneField = text != null && text.equals(titleText);
        if (oneField) {
            titleView.setVisibility(GONE);
        } else {
            // Falls back to ItemDisplayUtil.getItemText when there is no stripped title, and hides
            // the title when that is null as well.
            if (titleText != null) {
                titleView.setText(titleText);
            } else {
                if (ItemDisplayUtil.getItemText(feedItem) != null) {
                    titleView.setText(ItemDisplayUtil.getItemText(feedItem));
                } else {
                    titleView.setVisibility(GONE);
                }
            }
        }

        attributionServiceInfo.bind(section, feedItem);
        attributionSmall.bind(section, feedItem);
        itemActionBar.setItem(section, feedItem);

        // The social footer is bound and shown only for items with double-chin attribution;
        // otherwise it is GONE and onMeasure and onLayout skip it.
        if (feedItem.hasDoubleChinAttribution()) {
            attributionSocial.bind(section, feedItem);
            attributionSocial.setVisibility(VISIBLE);
        } else {
            attributionSocial.setVisibility(GONE);
        }

        // Both the compact bar and the action bar must contain a social_proof child. Each one gets
        // its own listener that plays the share flip for this item and section, whichever bar
        // onMeasure ends up showing.
        for (View v : new View[] { attributionSmall, itemActionBar }) {
            v.findViewById(R.id.social_proof).setOnClickListener(new SocialProofClickListener(this, section, feedItem));
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    /**
     * Read in onMeasure, so a change applies only after the next measure pass.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setIsFullBleed(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }

    /**
     * Receives the clicks that onClick forwards from the image and the video button through
     * performClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }

    /**
     * screenWidth and screenHeight scale the device screen's dimensions, so they act as fractions
     * of the screen, and dividing both by density leaves the ratio unchanged. Example: a 1080x1920
     * screen with fractions 1 and 0.5 gives 1080/960 = 1.125; an image aspectRatio() of 1.5
     * differs by 0.375 and matches, while 1.6 differs by 0.475 and does not. An item without an
     * image never matches.
     */
    public static boolean matchesScreenAspect(FeedItem feedItem, float screenWidth, float screenHeight) {
        Image image = feedItem.getImage();
        if (image != null) {
            float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
            float screenAspect = AndroidUtil.getScreenWidth() * screenWidth / density / (AndroidUtil.getScreenHeight() * screenHeight / density);
            float aspectDifference = Math.abs(image.aspectRatio() - screenAspect);
            return aspectDifference < 0.4f;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int msWidth = MeasureSpec.getSize(widthSpec);
        int msHeight = MeasureSpec.getSize(heightSpec);
        // Converts the pixel width to dp; e.g. 720px at density 3.0 is 240dp, which is below 300,
        // so the compact bar replaces the service info and the action bar.
        int dpWidth = (int)(msWidth / getResources().getDisplayMetrics().density);
        if (dpWidth < 300) {
            attributionServiceInfo.setVisibility(GONE);
            itemActionBar.setVisibility(GONE);
            attributionSmall.setVisibility(VISIBLE);
        } else {
            attributionServiceInfo.setVisibility(VISIBLE);
            itemActionBar.setVisibility(VISIBLE);
            attributionSmall.setVisibility(GONE);
        }

        int availableWidth = msWidth - getPaddingLeft() - getPaddingRight();
        int availableHeight = msHeight - getPaddingTop() - getPaddingBottom();
        // contentWidth is the title's width limit, inset by sidePadding on both sides;
        // contentHeight also loses the bottom padding twice more.
        int contentWidth = availableWidth - 2 * sidePadding;
        int contentHeight = availableHeight - 2 * getPaddingBottom();

        // The bars are measured first, at the full spec width exactly and at most the spec height,
        // because the image, title and gradient sizes below depend on their heights.
        if (attributionServiceInfo.getVisibility() != GONE) {
            attributionServiceInfo.measure(MeasureSpec.makeMeasureSpec(msWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST));
        }
        if (attributionSmall.getVisibility() != GONE) {
            attributionSmall.measure(MeasureSpec.makeMeasureSpec(msWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST));
        }
        if (itemActionBar.getVisibility() != GONE) {
            itemActionBar.measure(MeasureSpec.makeMeasureSpec(msWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST));
        }
        if (attributionSocial.getVisibility() != GONE) {
            attributionSocial.measure(MeasureSpec.makeMeasureSpec(msWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(msHeight, MeasureSpec.AT_MOST));
        }

        // This is the view's own aspect ratio, unlike the screen-based ratio in
        // matchesScreenAspect.
        float screenAspect = (float)msWidth / msHeight;
        Image image = feedItem.getImage();
        if (image != null) {
            float imageAspect = (float) image.original_width / image.original_height;
            // This is an absolute difference, like matchesScreenAspect: only an image whose aspect is
            // close to the view's counts as fitting and gets the full-bleed layout.
            float aspectDifference = Math.abs(imageAspect - screenAspect);
            fullBleedLayout = fullBleed || aspectDifference < 0.4f;
        } else {
            fullBleedLayout = false;
        }

        // The bars are inverted whenever they sit over the image, or when the caller asked for
        // inversion.
        attributionServiceInfo.setInverted(fullBleedLayout || inverted);
        attributionSmall.setInverted(fullBleedLayout || inverted);
        itemActionBar.setInverted(fullBleedLayout || inverted);
        attributionSocial.setInverted(fullBleedLayout || inverted);
        // Adds up the heights of everything drawn over the bottom of the image, which sets the
        // height of the bottom gradient.
        int textHeight = 0;
        if (fullBleedLayout) {
            // In fullBleedLayout the ImageView fills the whole height
            imageView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
            // And there's a gradient for the text
            bottomGradient.setVisibility(VISIBLE);
            if (attributionSmall.getVisibility() != GONE) {
                textHeight += attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != GONE) {
                textHeight += itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                textHeight += attributionSocial.getMeasuredHeight();
            }

            if (attributionServiceInfo.getVisibility() != GONE) {
                topGradient.setVisibility(VISIBLE);
                // The top gradient is 1.5 times the service info height, e.g. a 40px bar gives
                // 60px; with fullBleed it also covers the status bar height, matching the
                // attribution's shift down in onLayout.
                int topGradientHeight = (int)(attributionServiceInfo.getMeasuredHeight() * 1.5);
                if (fullBleed) {
                    topGradientHeight += getResources().getDimensionPixelSize(R.dimen.status_bar_height);
                }
                topGradient.measure(widthSpec, MeasureSpec.makeMeasureSpec(topGradientHeight, MeasureSpec.EXACTLY));
            }
        } else {
            // Otherwise the image should get the space between the attribution and the double chin
            int occupiedHeight = 0;
            if (attributionServiceInfo.getVisibility() != GONE) {
                occupiedHeight += attributionServiceInfo.getMeasuredHeight();
            }
            if (attributionSmall.getVisibility() != GONE) {
                occupiedHeight += attributionSmall.getMeasuredHeight();
            }
            if (itemActionBar.getVisibility() != GONE) {
                occupiedHeight += itemActionBar.getMeasuredHeight();
            }
            if (attributionSocial.getVisibility() != GONE) {
                occupiedHeight += attributionSocial.getMeasuredHeight();
            }
            // The image keeps the original width spec and gets at most the height the bars leave;
            // e.g. with 1000px available and bars of 100px and 80px it may be up to 820px tall.
            imageView.measure(widthSpec, MeasureSpec.makeMeasureSpec(availableHeight - occupiedHeight, MeasureSpec.AT_MOST));
            // The title may then take at most the height left below the top attribution.
            contentHeight -= attributionServiceInfo.getMeasuredHeight();
        }

        // The title is measured after the image; its height is added to textHeight, and only in
        // full bleed do the footer heights count too.
        if (titleView.getVisibility() == VISIBLE) {
            titleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
            textHeight += titleView.getMeasuredHeight();
        }
        if (bottomGradient.getVisibility() != GONE) {
            // The bottom gradient is 1.5 times the text height; e.g. an 80px footer plus a 120px
            // title gives 300px.
            bottomGradient.measure(widthSpec, MeasureSpec.makeMeasureSpec((int)(textHeight * 1.5), MeasureSpec.EXACTLY));
        }
        if (videoButton != null) {
            videoButton.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        }

        // The view always takes the spec sizes, whatever the measure modes are.
        setMeasuredDimension(msWidth, msHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // availableHeight starts as the inner height and shrinks as each footer bar is placed from
        // the bottom up, so afterwards it is the top of the highest bar.
        int availableHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();

        // At full bleed the attribution sits below the status bar
        int attributionTop = contentTop;
        if (fullBleed) {
            attributionTop += getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }

        // Computed even when the service info is GONE; it is also the upper bound used to centre
        // the image.
        int serviceInfoBottom = attributionTop + attributionServiceInfo.getMeasuredHeight();
        if (attributionServiceInfo.getVisibility() != GONE) {
            // Laid out from x = 0 at its full measured width, ignoring the left padding.
            attributionServiceInfo.layout(0, attributionTop, attributionServiceInfo.getMeasuredWidth(), serviceInfoBottom);
        }

        // attributionSmall sits lowest of the footer bars when it is shown.
        if (attributionSmall.getVisibility() != GONE) {
            availableHeight -= attributionSmall.getMeasuredHeight();
            attributionSmall.layout(0, availableHeight, attributionSmall.getMeasuredWidth(), availableHeight + attributionSmall.getMeasuredHeight());
        }
        // The other footer bars stack upward above it, action bar lowest, and availableHeight
        // ends up as the top of the stack.
        if (itemActionBar.getVisibility() != GONE) {
            availableHeight -= itemActionBar.getMeasuredHeight();
            itemActionBar.layout(0, availableHeight, itemActionBar.getMeasuredWidth(), availableHeight + itemActionBar.getMeasuredHeight());
        }
        if (attributionSocial.getVisibility() != GONE) {
            availableHeight -= attributionSocial.getMeasuredHeight();
            attributionSocial.layout(0, availableHeight, attributionSocial.getMeasuredWidth(), availableHeight + attributionSocial.getMeasuredHeight());
        }

        // The title's bottom edge sits textMargin above the footer stack.
        int titleBottom = availableHeight - textMargin;
        int titleTop = titleBottom - titleView.getMeasuredHeight();

        if (!fullBleedLayout) {
            // The image is centred in the gap between the service info and the title top, or the
            // stack top when the title is GONE. Example: serviceInfoBottom 100 and titleTop 700
            // give a 600px gap, so a 400px image starts at 100+300-200 = 200; an 800px image would
            // compute 0 and is clamped to 100.
            int availableSpace = (titleView.getVisibility() != GONE ? titleTop : availableHeight) - serviceInfoBottom;
            int imageTop = serviceInfoBottom + (availableSpace / 2) - (imageView.getMeasuredHeight() / 2);
            imageTop = Math.max(imageTop, serviceInfoBottom);
            imageView.layout(contentLeft, imageTop,
                    contentLeft + imageView.getMeasuredWidth(), imageTop + imageView.getMeasuredHeight());
        } else {
            // In full bleed the image starts at the content top, and the top gradient covers its
            // upper part behind the attribution.
            imageView.layout(contentLeft, contentTop,
                    contentLeft + imageView.getMeasuredWidth(), contentTop + imageView.getMeasuredHeight());
            topGradient.layout(contentLeft, contentTop,
                    contentLeft + topGradient.getMeasuredWidth(), contentTop + topGradient.getMeasuredHeight());
        }

        if (titleView.getVisibility() == VISIBLE) {
            titleView.layout(sidePadding, titleTop, sidePadding + titleView.getMeasuredWidth(), titleBottom);
            // The title's top was set by the layout call just above, so this checks whether the
            // image reaches down to the title: if so the title sits over the image and gets one
            // colour, otherwise it sits below it and gets the other.
            titleView.setTextColor(imageView.getBottom() >= titleView.getTop() ? getResources().getColor(R.color.snow_on_blue_two) : getResources().getColor(R.color.snow_on_dark_blue));
        }
        if (bottomGradient.getVisibility() == VISIBLE) {
            // The bottom gradient ends exactly at the image's bottom edge.
            bottomGradient.layout(0, imageView.getBottom() - bottomGradient.getMeasuredHeight(),
                    bottomGradient.getMeasuredWidth(), imageView.getBottom());
        }
        if (videoButton != null) {
            // Centred horizontally on the image's measured width counted from x = 0, and
            // vertically on the image's current top and height.
            int buttonLeft = (imageView.getMeasuredWidth() / 2 - videoButton.getMeasuredWidth() / 2);
            int buttonTop = imageView.getTop() + imageView.getMeasuredHeight() / 2 - videoButton.getMeasuredHeight() / 2;
            videoButton.layout(buttonLeft, buttonTop, buttonLeft + videoButton.getMeasuredWidth(), buttonTop + videoButton.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the image and the video button are treated as clicks on this whole view.
        performClick();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns whether the long click on this view was handled, so the image's own long click
        // reports the same result.
        return performLongClick();
    }

    /**
     * Static, so it holds the item view, section and item it was created with in setItem; onClick
     * plays the share flip from the view's context, which must be a FlipboardActivity.
     */
    static class SocialProofClickListener implements View.OnClickListener {
        final ImageItemViewPhone phone;
        final Section section;
        final FeedItem feedItem;

        SocialProofClickListener(ImageItemViewPhone phone, Section section, FeedItem feedItem) {
            this.phone = phone;
            this.section = section;
            this.feedItem = feedItem;
        }

        @Override
        public void onClick(View v) {
            FlipboardActivity activity = (FlipboardActivity) this.phone.getContext();
            ImageItemViewPhone itemView = this.phone;
            Section itemSection = this.section;
            FeedItem item = this.feedItem;
            UsageEvent.SocialActionNavFrom navFrom = UsageEvent.SocialActionNavFrom.layout;
            SocialHelper.animateShareFlip(activity, itemView, itemSection, item, navFrom);
        }
    }
}
