/*
 * The base of detail pages that build their own content. It keeps the item given at construction,
 * which may be null, and sizes itself to fill its parent.
 */
package flipboard.gui.item;

import android.content.Context;
import android.widget.FrameLayout;

import flipboard.model.FeedItem;

/**
 * Base of the detail pages that build their content into themselves: they fill the page and show
 * one item (which may be null for pages opened on a bare URL or picture).
 */
public abstract class InflateableDetailView extends FrameLayout implements DetailView {
    protected final FeedItem item;

    public InflateableDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
        // Set here so every subclass fills its parent before adding its content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
