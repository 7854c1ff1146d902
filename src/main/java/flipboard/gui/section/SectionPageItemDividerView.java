/*
 * Draws divider lines over a section page once setPageData hands it the page's item views and
 * their feed items. onDraw walks the views in order, pairs each with the feed item at the same
 * index, and strokes a line at each view's right and bottom edge unless that edge reaches this
 * view's own edge. Bounds are read at draw time from the item views, so the lines only line up
 * when this view covers the same area as the views' parent.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;

import java.util.List;

/**
 * Draws thin lines between the items of a section page: along the right and bottom edge of every
 * item view that does not touch the page's edge (the views' bounds already follow the template).
 * Full-bleed pictures on a first page get none.
 */
public class SectionPageItemDividerView extends View {
    private final Paint paint = new Paint();
    private List<FeedItem> items;
    private List<View> itemViews;
    private boolean isFirstPage;

    public SectionPageItemDividerView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.gray_medium));
        // A stroke width of 0 gives a hairline, one pixel wide at any scale.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Keeps references to the caller's lists, so later changes to them show on the next draw that
     * invalidate triggers.
     */
    public final void setPageData(SectionPageTemplate template, List<FeedItem> items, List<View> itemViews, boolean isFirstPage) {
        this.items = items;
        this.itemViews = itemViews;
        this.isFirstPage = isFirstPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemViews == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            if (view.getVisibility() != VISIBLE) {
                continue;
            }
            // items may be shorter than itemViews; a view with no item gets null, which never
            // counts as a picture and so always gets its lines.
            FeedItem item = i < items.size() ? items.get(i) : null;
            if (isFirstPage && item != null && item.isImage()) {
                continue;
            }
            // The bottom padding insets the vertical line at both its top and its bottom end.
            int padding = view.getPaddingBottom();
            float right = view.getRight();
            float bottom = view.getBottom();
            // The - 1 drops edges within a pixel of the page edge: with width 1024, a view ending
            // at 1023 or 1024 gets no right line, one ending at 512 does.
            if (right < width - 1) {
                canvas.drawLine(right, view.getTop() + padding, right, bottom - padding, paint);
            }
            if (bottom < height - 1) {
                canvas.drawLine(view.getLeft() + view.getPaddingLeft(), bottom, right - view.getPaddingRight(), bottom, paint);
            }
        }
    }
}
