/*
 * Lays out a status post card as a custom ViewGroup: an attribution row, the status text, an
 * optional social attribution row and an action bar at the bottom. setItem fills the views from
 * the item and its original post. onMeasure measures the fixed rows first, then picks one of three
 * text sizes by comparing the remaining area with an estimate of the area the text needs. onLayout
 * centres the stack vertically and pins the action bar to the bottom edge. onMeasure reads item,
 * so setItem must run before the first measure.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FLTextUtil;
import flipboard.util.Log;

public class StatusItemView extends ViewGroup implements ItemView {
    public FLTextView statusText;
    public Attribution attribution;
    public Attribution attributionSocial;
    ItemActionBar itemActionBar;
    /**
     * The field initializer runs after the View constructor has set the context, so getResources
     * already works here.
     */
    private final int spacing = getResources().getDimensionPixelSize(R.dimen.status_item_spacing);
    FeedItem item;

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    /**
     * The context must be an Activity, because the view registers itself for a context menu before
     * ButterKnife binds the fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        ButterKnife.inject(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // measure attribution
        attribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The height left after the attribution and spacing. The action bar and social row
        // subtract from it in turn, so it can go negative before it is clamped to 0.
        int availableHeight = height - attribution.getMeasuredHeight() - spacing;

        // measure action bar
        itemActionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        availableHeight -= itemActionBar.getMeasuredHeight();

        // measure attributionSocial
        if (attributionSocial.getVisibility() != View.GONE) {
            attributionSocial.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
            availableHeight -= attributionSocial.getMeasuredHeight();
        }

        // measure status text
        availableHeight = Math.max(availableHeight, 0);

        float density = getResources().getDisplayMetrics().density;
        float widthDp = width / density;
        float pageArea = (width / density) * (availableHeight / density);
        // item must already be set, since the estimate reads the original post's plain text.
        String text = item.getOriginal().getPlainText();
        int largeFontArea = 0;
        int mediumFontArea = 0;
        if (text != null) {
            int largeFontSize = (int)(FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_large) / density);
            int mediumFontSize = (int)(FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.status_text_size_medium) / density);

            // estimated characters per line at this font size
            int charactersPerLine = (int) (widthDp / largeFontSize / 0.8f);
            // Example with width 360 dp and a 24 dp font: 360 / 24 / 0.8 = 18.75 truncates to 18,
            // so 100 characters need ceil(5.56) = 6 lines. If charactersPerLine truncates to 0,
            // the division gives infinity, the estimate saturates and the small size is chosen.
            int lines = (int) Math.ceil((float) text.length() / charactersPerLine);
            // The height estimate is lines times the width in dp. For 6 lines that is 2160, and 24
            // × 2160 gives 51840 when scaledDensity equals density.
            float maxHeight = lines * widthDp;
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Multiplying by scaledDensity / density makes the estimate larger when the user's
            // font scale is above 1.
            largeFontArea = (int) ((largeFontSize*maxHeight) * metrics.scaledDensity / density);
            charactersPerLine = (int) (widthDp / mediumFontSize / 0.8f);
            lines = (int) Math.ceil((float) text.length() / charactersPerLine);
            maxHeight = lines * widthDp;
            mediumFontArea = (int) ((mediumFontSize*maxHeight) * metrics.scaledDensity / density);
        }

        // Large text needs the estimate to fit and a page larger than 400 × 400 = 160000 square
        // dp. A 360 × 500 dp page (180000) with the 51840 estimate gets the large size. Null text
        // leaves both estimates at 0, so the page-size test alone then decides between large and
        // medium.
        if (pageArea >= largeFontArea && pageArea > (400 * 400)) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_large));
        } else if (pageArea >= mediumFontArea) {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_medium));
        } else {
            setTextSizes(getResources().getDimensionPixelSize(R.dimen.status_text_size_small));
        }
        statusText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
    }

    /**
     * The dimension values are already pixels, so the unit is set to raw pixels to avoid scaling
     * them a second time.
     */
    void setTextSizes(int size) {
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // The top offset splits the leftover height evenly above and below the sum of all rows.
        // The sum includes the action bar, which is then placed separately at the bottom.
        int top = (height - (attribution.getMeasuredHeight() + spacing +
                statusText.getMeasuredHeight() +
                itemActionBar.getMeasuredHeight() +
                attributionSocial.getMeasuredHeight()))/2;

        int left = getPaddingLeft();
        attribution.layout(left, top, left + attribution.getMeasuredWidth(), top + attribution.getMeasuredHeight());
        top += attribution.getMeasuredHeight() + spacing;

        statusText.layout(left, top, left + statusText.getMeasuredWidth(), top + statusText.getMeasuredHeight());
        top += statusText.getMeasuredHeight();

        if (attributionSocial.getVisibility() != View.GONE) {
            attributionSocial.layout(left, top, left + attributionSocial.getMeasuredWidth(), top + attributionSocial.getMeasuredHeight());
        }

        // The action bar ignores the running top. It is pinned so its bottom meets the view's
        // bottom edge, and it starts at x 0 rather than at the left padding.
        top = height - itemActionBar.getMeasuredHeight();
        itemActionBar.layout(0, top, left + itemActionBar.getMeasuredWidth(), top + itemActionBar.getMeasuredHeight());
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        this.item = item;
        // The item is stored before this check, so getItem and onMeasure still see it even when
        // binding is skipped.
        if (!item.isStatus()) {
            Log.mainLog.error("StatusItemView got a FeedItem that is not a status: %s", item);
            return;
        }

        setTag(item);

        FeedItem original = item.getOriginal();

        String text = original.getPlainText();
        // When the original post has no plain text but has URLs, the first URL is shown instead.
        if (TextUtils.isEmpty(text) && original.urls != null && !original.urls.isEmpty()) {
            text = original.urls.get(0);
        }
        statusText.setText(FLTextUtil.linkifyWithColor(text, null, null, getResources().getColor(R.color.liked_red)));

        attribution.bind(section, item);
        itemActionBar.setItem(section, item);

        // The social row is bound to the original post rather than to the item. When it is GONE,
        // onMeasure skips it and onLayout does not place it.
        if (item.hasDoubleChinAttribution()) {
            attributionSocial.setVisibility(View.VISIBLE);
            attributionSocial.bind(section, original);
        } else {
            attributionSocial.setVisibility(View.GONE);
        }

        // Inverted colours are applied only to a Flipboard item that has no original and is its
        // own primary item.
        if (item.isFlipboardItem() && item.original == null && item.getPrimaryItem() == item) {
            setBackgroundResource(R.color.status_item_background);
            statusText.setTextColor(getResources().getColor(R.color.text_inverted));
            attributionSocial.setInverted(true);
            attribution.setInverted(true);
            itemActionBar.setInverted(true);
        }

    }

    @Override
    public FeedItem getItem() {
        return this.item;
    }
}
