/*
 * Adapts ContentDrawerListItems to a ListView with three kinds of rows: headers (item type 1), a
 * spinner row for the loading type, and one shared row layout for every other type. The adapter
 * owns a private copy of the items; setItems, addItem, insertItem and removeItem change it and
 * call notifyDataSetChanged, and showLoading and hideLoading add or remove one extra position past
 * the end. getListItem maps a position to an item, with a shared placeholder for that extra
 * position, and getView builds or recycles a view for the position's view type, filling ordinary
 * rows through bind.
 */
package flipboard.gui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.toolbox.JavaUtil;

/**
 * List of content-guide style rows: headers (type 1), services (2), folders (3), sections (4),
 * notification items (6) and the trailing "loading more" row (12). Rows show an icon, a title
 * and, for notifications, how long ago they happened.
 */
public class ContentDrawerListItemAdapter extends BaseAdapter {
    /**
     * Returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1, because
     * ListView's recycler indexes its bins by them.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    final FlipboardActivity activity;
    /**
     * A private copy: setItems copies the caller's elements in and getItems copies them out, so no
     * caller ever holds this list.
     */
    private final List<ContentDrawerListItem> items = new ArrayList<>();
    /**
     * While true, getCount reports one more position than there are items, for the spinner row.
     */
    private boolean loading;
    /** Unread count shown on the notifications row; copied between drawer levels. */
    public int counter;
    /** The list was opened from the discovery tab rather than the content guide. */
    public boolean openedFromDiscovery;

    /**
     * Shared placeholder returned for any position past the items; its only override is
     * getItemType, which makes it a spinner row.
     */
    private static final ContentDrawerListItem LOADING_ROW = new ContentDrawerListItem() {
        @Override
        public int getItemType() {
            return ContentDrawerListItem.LOADING;
        }
    };

    public ContentDrawerListItemAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Replaces all items, with null meaning none; later changes to the caller's list do not reach
     * the adapter.
     */
    public final void setItems(List<? extends ContentDrawerListItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public final List<ContentDrawerListItem> getItems() {
        // Returns a snapshot; changing it does not change the adapter.
        return new ArrayList<>(items);
    }

    public final void addItem(ContentDrawerListItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public final void insertItem(int index, ContentDrawerListItem item) {
        // An index past the end is clamped to an append; a negative index still makes
        // ArrayList.add throw IndexOutOfBoundsException.
        items.add(Math.min(index, items.size()), item);
        notifyDataSetChanged();
    }

    public final void removeItem(ContentDrawerListItem item) {
        // Removes the first element equal to item and notifies only if one was found.
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public final ContentDrawerListItem getListItem(int position) {
        // Any position at or past the item count maps to LOADING_ROW: with 5 items and loading on,
        // getCount is 6 and position 5 returns the placeholder.
        return position < items.size() ? items.get(position) : LOADING_ROW;
    }

    /**
     * Adds a "loading more" row at the end until hideLoading.
     */
    public final void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public final void hideLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    public final void notifyCounterChanged(int counter) {
        // Stores the count and refreshes every visible row.
        this.counter = counter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE_ constants, since ListView sizes its recycle bins
        // from it.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type = getListItem(position).getItemType();
        // Every type other than 1 and the loading type shares the row view type, so their recycled
        // views are interchangeable.
        if (type == 1) {
            return VIEW_TYPE_HEADER;
        }
        return type == ContentDrawerListItem.LOADING ? VIEW_TYPE_LOADING : VIEW_TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        ContentDrawerListItem item = getListItem(position);
        // Headers can never be tapped; other rows are disabled when their item reports isDisabled.
        return item.getItemType() != 1 && !item.isDisabled();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 12 dp is 24 px at density 2.0 and 18 px at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentDrawerListItem item = getListItem(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_LOADING: {
                // The spinner row carries no data, so a recycled loading view is returned
                // unchanged.
                if (convertView != null) {
                    return convertView;
                }
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER);
                row.setPadding(0, dp(12), 0, dp(12));
                row.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(dp(24), dp(24)));
                return row;
            }
            case VIEW_TYPE_HEADER: {
                // Reuses a recycled FLTextView but applies every style each time, because a newly
                // created one has none of them.
                FLTextView header = convertView instanceof FLTextView ? (FLTextView) convertView : new FLTextView(activity);
                header.setPadding(dp(16), dp(16), dp(16), dp(4));
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                // Keeps the current typeface and adds bold to it.
                header.setTypeface(header.getTypeface(), Typeface.BOLD);
                header.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                // Shows the title in upper case; a null title clears the text.
                header.setText(item.getTitle() != null ? item.getTitle().toUpperCase() : null);
                return header;
            }
            default: {
                RowHolder holder;
                // Reuses a view only if it carries a RowHolder tag; otherwise it builds a new row
                // with an icon, a title and a subtitle.
                if (convertView != null && convertView.getTag() instanceof RowHolder) {
                    holder = (RowHolder) convertView.getTag();
                } else {
                    holder = new RowHolder();
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setPadding(dp(16), dp(8), dp(16), dp(8));
                    row.setMinimumHeight(dp(56));
                    holder.image = new FLImageView(activity);
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(40), dp(40));
                    imageParams.rightMargin = dp(12);
                    row.addView(holder.image, imageParams);
                    LinearLayout texts = new LinearLayout(activity);
                    texts.setOrientation(LinearLayout.VERTICAL);
                    holder.title = new FLTextView(activity);
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    holder.title.setTextColor(activity.getResources().getColor(R.color.text_title));
                    holder.title.setMaxLines(3);
                    texts.addView(holder.title);
                    holder.subtitle = new FLTextView(activity);
                    holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    holder.subtitle.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                    texts.addView(holder.subtitle);
                    // Width 0 with weight 1 makes the text column fill the space left after the 40
                    // dp icon and its 12 dp margin.
                    row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    // The holder is kept as the tag, so a recycled row gets its views back without
                    // searching.
                    row.setTag(holder);
                    convertView = row;
                }
                // Runs for new and recycled rows alike, so bind must set every view of the holder,
                // or a recycled row would keep the previous item's values.
                bind(holder, item);
                return convertView;
            }
        }
    }

    /**
     * Chooses the title, subtitle and image by the item's class: a FeedItem gives a plain-text
     * fallback title, the author image and a relative time; a ConfigService gives its icon URL; a
     * ConfigSection prefers imageURL over icon. Any other item shows only its title.
     */
    private void bind(RowHolder holder, ContentDrawerListItem item) {
        String title = item.getTitle();
        String subtitle = null;
        String imageUrl = null;
        Image image = null;
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            // A feed item with an empty title falls back to its plain text.
            if (JavaUtil.isEmpty(title)) {
                title = feedItem.getPlainText();
            }
            image = feedItem.authorImage;
            // dateCreated is in seconds; multiplying by 1000L gives DateUtils milliseconds, so an
            // item 300 seconds old reads "5 minutes ago". A zero or negative date shows no
            // subtitle.
            if (feedItem.dateCreated > 0) {
                subtitle = android.text.format.DateUtils.getRelativeTimeSpanString(feedItem.dateCreated * 1000L).toString();
            }
        } else if (item instanceof ConfigService) {
            imageUrl = ((ConfigService) item).getIcon();
        } else if (item instanceof ConfigSection) {
            ConfigSection section = (ConfigSection) item;
            imageUrl = section.imageURL != null ? section.imageURL : section.icon;
        }
        String suffix = item.getTitleSuffix();
        // The suffix is appended after a space only when both parts exist: title "News" with
        // suffix "(3)" shows "News (3)"; with a null title the suffix is dropped.
        holder.title.setText(suffix != null && title != null ? title + " " + suffix : title);
        holder.subtitle.setText(subtitle);
        // GONE rather than just empty, so a row without a subtitle gives it no space.
        holder.subtitle.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        // An Image object wins over a URL; with neither, the old image is cleared and the view
        // collapses, taking its margin with it.
        if (image != null) {
            holder.image.setImage(image);
            holder.image.setVisibility(View.VISIBLE);
        } else if (imageUrl != null) {
            holder.image.setImage(imageUrl);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.clearImage();
            holder.image.setVisibility(View.GONE);
        }
        // Only the title is dimmed for a disabled item; isEnabled is what stops it from being
        // tapped.
        holder.title.setAlpha(item.isDisabled() ? 0.5f : 1f);
    }

    /**
     * The views of one ordinary row, stored as the row's tag.
     */
    static class RowHolder {
        FLImageView image;
        FLTextView title;
        FLTextView subtitle;
    }
}
