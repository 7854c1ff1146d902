/*
 * Shows a page box as a bold title over a sideways carousel of tiles. setPagebox sets the title
 * and gives the carousel the filtered items of the group. The carousel then calls getView, as its
 * adapter, to build or reuse a tile for each item. Each tile carries its item as a tag, which
 * onClick uses to open that item as a section. The navigation source is taken from the page box's
 * usage type.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.CarouselView;
import flipboard.gui.CarouselView$ViewAdapter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

/**
 * A page box shown as a carousel: the group's title over a row of tiles (one per section or
 * magazine of the group) that pages sideways. Tapping a tile opens its section.
 */
public class PageboxPaginatedCarousel extends LinearLayout implements PageboxView, CarouselView$ViewAdapter<FeedItem>, View.OnClickListener {
    private final FLTextView titleView;
    private final CarouselView carousel;
    /**
     * Stored by setItem; tile contents come from the page box, not from this item.
     */
    private Section section;
    private FeedItem item;
    /**
     * Kept after setPagebox for onClick, which reads its usage type for the navigation source.
     */
    private SidebarGroup pagebox;

    public PageboxPaginatedCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        titleView = new FLTextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        carousel = new CarouselView(context);
        carousel.setViewAdapter(this);
        // Zero height with weight 1 gives the carousel all the height the title leaves.
        addView(carousel, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
        this.pagebox = pagebox;
        titleView.setText(pagebox.title);
        // A null title hides the title view so the carousel starts at the top.
        titleView.setVisibility(pagebox.title != null ? VISIBLE : GONE);
        carousel.setItems(FlipboardUtil.filterItems(pagebox.getItems()));
    }

    @Override
    public int getViewType(int position) {
        // Every tile has the same structure, so any recycled tile can be reused for any position.
        return 0;
    }

    /**
     * A tile: the item's picture with its title across the bottom.
     */
    @Override
    public View getView(FeedItem tileItem, int position, View recyclable, ViewGroup container) {
        FrameLayout tile;
        // A recycled FrameLayout already has its image, title and click listener; only a new tile
        // builds them.
        if (recyclable instanceof FrameLayout) {
            tile = (FrameLayout) recyclable;
        } else {
            Context context = getContext();
            tile = new FrameLayout(context);
            FLImageView image = new FLImageView(context);
            image.setId(R.id.image);
            tile.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FLTextView title = new FLTextView(context);
            title.setId(R.id.title);
            title.setTextColor(Color.WHITE);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            // The shadow keeps the white title readable over light pictures.
            title.setShadowLayer(4, 0, 1, Color.BLACK);
            int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
            title.setPadding(padding, padding, padding, padding);
            tile.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // One listener for all tiles; onClick tells them apart by their tags.
            tile.setOnClickListener(this);
        }
        // Children are found by id each time, so built and recycled tiles are filled the same way.
        FLImageView image = (FLImageView) tile.findViewById(R.id.image);
        if (tileItem.getImage() != null) {
            image.setImage(tileItem.getImage());
        } else {
            // Cleared so a recycled tile does not keep the previous item's picture.
            image.clearImage();
        }
        ((FLTextView) tile.findViewById(R.id.title)).setText(tileItem.getTitle());
        // Set on every bind, so a recycled tile opens the item it now shows.
        tile.setTag(tileItem);
        return tile;
    }

    @Override
    public void onClick(View view) {
        FeedItem tileItem = (FeedItem) view.getTag();
        // Nothing happens for a tile without an item or when not hosted by a FlipboardActivity.
        if (tileItem != null && getContext() instanceof FlipboardActivity) {
            // With no page box yet, a null usage type is passed.
            String navFrom = SidebarGroup.getPageboxNavFrom(pagebox != null ? pagebox.usageType : null);
            ActivityUtil.openSection((FlipboardActivity) getContext(), new Section(tileItem), navFrom);
        }
    }
}
