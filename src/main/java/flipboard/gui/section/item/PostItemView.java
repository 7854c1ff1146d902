/*
 * Wraps a single PostItemPhone and forwards the item and the layout flags to it. The inner card
 * gets the whole area inside this view's padding. Because onMeasure passes its height mode
 * through, an unspecified height makes the inner card square, and this view then wraps it plus the
 * padding.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A post card of a section page (title, excerpt, attribution and picture); the placing is done by
 * its item layout.
 */
public class PostItemView extends ViewGroup implements ItemView {
    public final PostItemPhone postItem;
    private FeedItem item;

    public PostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        postItem = new PostItemPhone(context);
        addView(postItem);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        // The item is also stored as the view's tag, so it can be read back with getTag from the
        // view alone.
        setTag(item);
        postItem.setItem(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    public final PostItemView$ItemLayout getItemLayout() {
        return postItem;
    }

    /** Whether the card's place on the page lets it fill the card with its picture. */
    public final void setCanFullBleed(boolean canFullBleed) {
        postItem.setCanFullBleed(canFullBleed);
    }

    public final void setIsFullBleed(boolean fullBleed) {
        postItem.setIsFullBleed(fullBleed);
    }

    /** An album post with many pictures, which leads with its picture. */
    public final void setIsGalleryPost(boolean galleryPost) {
        postItem.setIsGalleryPost(galleryPost);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width is exact, minus the horizontal padding. The height keeps the parent's mode,
        // and Math.max(0, ...) keeps it non-negative when the padding exceeds the height.
        postItem.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.getMode(heightMeasureSpec)));
        // With an unspecified height, this view wraps the inner card. For example, width 400 with
        // 10px padding on each side gives an inner width of 380, a square 380px inner card, and
        // 400 in total.
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? postItem.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner card is placed at the padding offset with its measured size.
        postItem.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + postItem.getMeasuredWidth(), getPaddingTop() + postItem.getMeasuredHeight());
    }
}
