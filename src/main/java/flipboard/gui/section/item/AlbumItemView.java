package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * An album card: the album's first picture large, the next pictures as a row of thumbnails under
 * it, and the album title over the large picture.
 */
public class AlbumItemView extends ViewGroup implements ItemView {
    private static final int MAX_THUMBNAILS = 4;

    private final FLImageView imageView;
    private final List<FLImageView> thumbnails = new ArrayList<>(MAX_THUMBNAILS);
    private final FLTextView titleView;
    private final int gap;
    private FeedItem item;
    private int thumbnailCount;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = getResources().getDimensionPixelSize(R.dimen.item_padding) / 4;
        imageView = new FLImageView(context);
        imageView.setId(R.id.image);
        addView(imageView);
        for (int i = 0; i < MAX_THUMBNAILS; i++) {
            FLImageView thumbnail = new FLImageView(context);
            thumbnails.add(thumbnail);
            addView(thumbnail);
        }
        titleView = new FLTextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setShadowLayer(4, 0, 1, Color.BLACK);
        addView(titleView);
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
        if (images.isEmpty() && item.getImage() != null) {
            images.add(item.getImage());
        }
        if (!images.isEmpty()) {
            imageView.setImage(images.get(0));
        }
        thumbnailCount = Math.min(MAX_THUMBNAILS, Math.max(0, images.size() - 1));
        for (int i = 0; i < MAX_THUMBNAILS; i++) {
            FLImageView thumbnail = thumbnails.get(i);
            if (i < thumbnailCount) {
                thumbnail.setImage(images.get(i + 1));
                thumbnail.setVisibility(VISIBLE);
            } else {
                thumbnail.setVisibility(GONE);
            }
        }
        String title = ItemDisplayUtil.getTitleText(item);
        titleView.setText(title);
        titleView.setVisibility(title != null ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // The thumbnails are square, in one row across the card.
        int thumbSize = thumbnailCount > 0 ? (innerWidth - gap * (MAX_THUMBNAILS - 1)) / MAX_THUMBNAILS : 0;
        int imageHeight = Math.max(0, innerHeight - (thumbnailCount > 0 ? thumbSize + gap : 0));
        imageView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        for (int i = 0; i < thumbnailCount; i++) {
            thumbnails.get(i).measure(MeasureSpec.makeMeasureSpec(thumbSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(thumbSize, MeasureSpec.EXACTLY));
        }
        titleView.measure(MeasureSpec.makeMeasureSpec(innerWidth - 4 * gap, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        imageView.layout(left, top, left + imageView.getMeasuredWidth(), top + imageView.getMeasuredHeight());
        int titleBottom = top + imageView.getMeasuredHeight() - 2 * gap;
        titleView.layout(left + 2 * gap, titleBottom - titleView.getMeasuredHeight(), left + 2 * gap + titleView.getMeasuredWidth(), titleBottom);
        int x = left;
        int y = top + imageView.getMeasuredHeight() + gap;
        for (int i = 0; i < thumbnailCount; i++) {
            FLImageView thumbnail = thumbnails.get(i);
            thumbnail.layout(x, y, x + thumbnail.getMeasuredWidth(), y + thumbnail.getMeasuredHeight());
            x += thumbnail.getMeasuredWidth() + gap;
        }
    }
}
