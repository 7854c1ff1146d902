/*
 * A custom ViewGroup that shows up to five pictures of an album with the album title over the
 * first one. setItem collects the child items' pictures that have valid URLs. It picks the
 * template with the most areas not exceeding that count, shows that many image views and hides the
 * rest. onMeasure and onLayout then size and place each visible view from the template area at the
 * same index, scaled to the inner size for the current orientation. Without a template, at most
 * one picture fills the whole inner area.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * An album card: the album's pictures placed by a page template with one area per picture (the
 * template with the most areas the pictures can fill), and the album title over the first
 * picture.
 */
public class AlbumItemView extends ViewGroup implements ItemView {
    /** At most this many pictures of an album are shown on its card. */
    private static final int MAX_IMAGES = 5;

    /**
     * These five views are created once and reused. View i always shows picture i and uses
     * template area i.
     */
    private final List<FLImageView> imageViews = new ArrayList<>(MAX_IMAGES);
    private final FLTextView titleView;
    /**
     * gap is a quarter of item_padding. It is taken off each area's width and height to leave
     * space between pictures, and it sets the title's inset.
     */
    private final int gap;
    private FeedItem item;
    private SectionPageTemplate albumTemplate;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = getResources().getDimensionPixelSize(R.dimen.item_padding) / 4;
        for (int i = 0; i < MAX_IMAGES; i++) {
            FLImageView imageView = new FLImageView(context);
            if (i == 0) {
                // Only the first picture view gets the R.id.image id, so that view can be found by
                // id.
                imageView.setId(R.id.image);
            }
            imageViews.add(imageView);
            addView(imageView);
        }
        titleView = new FLTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setShadowLayer(4, 0, 1, Color.BLACK);
        addView(titleView);
    }

    /**
     * The template the album's pictures are placed by; area i holds the album's i-th picture.
     */
    public final SectionPageTemplate getAlbumTemplate() {
        return albumTemplate;
    }

    /**
     * Only templates with at least one area, and no more areas than min(pictures, 5), qualify, and
     * the largest of those wins. For example, with 4 pictures and templates of 1, 3 and 5 areas,
     * the limit is 4, so 5 is rejected and 3 beats 1. Zero pictures, or a null template list,
     * yield null.
     */
    private static SectionPageTemplate chooseTemplate(int imageCount) {
        SectionPageTemplate best = null;
        List<SectionPageTemplate> templates = FlipboardApplication.instance.matchingTemplates;
        if (templates != null) {
            int limit = Math.min(imageCount, MAX_IMAGES);
            for (SectionPageTemplate template : templates) {
                int areas = template.getNumberOfItems();
                // The comparison is strict, so among templates with equal area counts the first
                // one in the list is kept.
                if (areas > 0 && areas <= limit && (best == null || areas > best.getNumberOfItems())) {
                    best = template;
                }
            }
        }
        return best;
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        List<Image> images = new ArrayList<>();
        if (item.items != null) {
            for (FeedItem child : item.items) {
                Image image = child.getImage();
                if (image != null && image.hasValidUrl()) {
                    images.add(image);
                }
            }
        }
        albumTemplate = chooseTemplate(images.size());
        // A template's area count never exceeds the number of collected pictures, so images.get(i)
        // stays in range. Without a template, one picture is shown if any exists, and none
        // otherwise, leaving every view GONE.
        int shown = albumTemplate != null ? albumTemplate.getNumberOfItems() : Math.min(1, images.size());
        for (int i = 0; i < MAX_IMAGES; i++) {
            FLImageView imageView = imageViews.get(i);
            if (i < shown) {
                imageView.setImage(images.get(i));
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(GONE);
            }
        }
        String title = ItemDisplayUtil.getTitleText(item);
        titleView.setText(title);
        titleView.setVisibility(title != null ? VISIBLE : GONE);
        // A new item can change the template and which views are visible, so a fresh measure and
        // layout are requested.
        requestLayout();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit, the card is made square to its width.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        boolean portrait = isPortrait();
        for (int i = 0; i < MAX_IMAGES; i++) {
            FLImageView imageView = imageViews.get(i);
            if (imageView.getVisibility() == GONE) {
                continue;
            }
            int areaWidth = innerWidth;
            int areaHeight = innerHeight;
            if (albumTemplate != null) {
                SectionPageTemplate.Area area = albumTemplate.getAreas(portrait).get(i);
                // Area fractions scale the inner size, and then gap is subtracted. For example, an
                // inner width of 600, an area width of 0.5 and a gap of 2 give 298px.
                areaWidth = (int) (innerWidth * area.getWidth(portrait)) - gap;
                areaHeight = (int) (innerHeight * area.getHeight(portrait)) - gap;
            }
            // Math.max(0, ...) keeps the size non-negative when an area is smaller than the gap.
            imageView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, areaWidth), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(0, areaHeight), MeasureSpec.EXACTLY));
        }
        // The title may be at most the first picture's width minus four gaps, which leaves two
        // gaps on each side. AT_MOST lets a short title stay narrow.
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, imageViews.get(0).getMeasuredWidth() - 4 * gap), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        boolean portrait = isPortrait();
        for (int i = 0; i < MAX_IMAGES; i++) {
            FLImageView imageView = imageViews.get(i);
            if (imageView.getVisibility() == GONE) {
                continue;
            }
            int x = left;
            int y = top;
            if (albumTemplate != null) {
                SectionPageTemplate.Area area = albumTemplate.getAreas(portrait).get(i);
                // An area's x and y fractions of the inner size are added to the padding offset.
                // Because the sizes had gap removed, each gap appears at the right and bottom of
                // its area.
                x += (int) (innerWidth * area.getX(portrait));
                y += (int) (innerHeight * area.getY(portrait));
            }
            imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
        }
        FLImageView first = imageViews.get(0);
        // The title's bottom edge sits two gaps above the first picture's bottom, and its left
        // edge sits two gaps in from that picture's left.
        int titleBottom = first.getBottom() - 2 * gap;
        titleView.layout(first.getLeft() + 2 * gap, titleBottom - titleView.getMeasuredHeight(), first.getLeft() + 2 * gap + titleView.getMeasuredWidth(), titleBottom);
    }
}
