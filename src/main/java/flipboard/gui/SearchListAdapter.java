/*
 * Adapts a flat list of SearchResultItem rows into list views, choosing one of nine view types
 * from each item's feedType string. getItemViewType, getView and isEnabled all compare feedType
 * case-insensitively against the same constants, so a recycled convertView reaches getView with
 * the holder class its branch expects in its tag. The helpers add, insertAt, addAll, sortFrom and
 * removeItem change the shared items list and then call notifyDataSetChanged so the list redraws;
 * clear and removeMoreItemsTitled change it without notifying. The activity inflates some rows and
 * supplies strings and dimensions.
 */
package flipboard.gui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/** List adapter for search results; each feed type has its own row layout. */
public class SearchListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Supplies strings, dimensions and the context for View.inflate in several branches of
     * getView.
     */
    private FlipboardActivity activity;

    /**
     * Backing list read by position in every adapter method; its order is the on-screen row order,
     * and it is non-null from construction on.
     */
    List<SearchResultItem> items = null;

    public SearchListAdapter(FlipboardActivity activity) {
        this.activity = activity;
        // Fetched once from the activity by the layout inflater service name and reused for most
        // row types.
        inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        items = new ArrayList<SearchResultItem>();
    }

    @Override
    public int getViewTypeCount() {
        // Must be one more than the largest value getItemViewType returns, so types 0 through 8
        // give nine.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions get -1, which ListView treats as an ignored type and never
        // recycles.
        if (position >= items.size() || items.isEmpty()) {
            return -1;
        }

        String feedType = items.get(position).feedType;

        if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
            return 0;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
            return 1;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE)
                || feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)
                || feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_KEYWORD_SEARCH)) {
            // Source, profile and keyword-search rows share one type because getView draws all
            // three with search_source_row and a ViewHolderSource.
            return 2;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
            return 3;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            return 4;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            return 5;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
            return 6;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            return 7;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
            return 8;
        } else {
            // Any other feedType gets -1, so its row is not recycled, while getView's last branch
            // still binds it as a source row.
            return -1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Out-of-range positions hand back convertView unchanged, which may be null.
        if (position >= items.size() || items.isEmpty()) {
            return row;
        }

        SearchResultItem item = items.get(position);

        // Each branch follows the holder pattern: a new row is inflated and its child views cached
        // in a holder stored as the row's tag, while a recycled row of the same view type just
        // yields that holder; then the item's data is bound.
        if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
            SearchListAdapter$ViewHolderSeeAll holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) row.getTag();
            } else {
                row = View.inflate(activity, R.layout.search_see_all_row, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) row.findViewById(R.id.see_all_label);
                row.setTag(holder);
            }

            String seeAllFormat = activity.getString(R.string.search_see_all_format);
            // String.format fills item.title into the placeholder of the see-all format string.
            holder.label.setText(String.format(seeAllFormat, item.title));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderHeader) row.getTag();
            } else {
                row = inflater.inflate(R.layout.list_header_row, null);
                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) row.findViewById(R.id.title_view);
                // The header text size is applied once at inflation, in pixels, and recycled
                // header rows keep it.
                int textSize = activity.getResources().getDimensionPixelSize(R.dimen.search_header_text_size);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.setTag(holder);
            }

            // A sub header with a null title keeps whatever text the recycled row last showed.
            if (item.title != null) {
                holder.title.setText(item.title.toUpperCase());
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderHeader) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_header_top_row, null);
                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) row.findViewById(R.id.title_view);
                holder.icon = (FLImageView) row.findViewById(R.id.search_header_icon);
                row.setTag(holder);
            }

            // Top headers upper-case the title without a null check, so these items need a
            // non-null title.
            holder.title.setText(item.title.toUpperCase());
            // The icon comes from the config of the item's service; with no config or no icon the
            // view is hidden so a recycled row does not keep another service's icon.
            ConfigService configService = FlipboardManager.instance.getConfigService(item.service);
            if (configService != null && configService.getIcon() != null) {
                holder.icon.setImage(configService.getIcon());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // A banner colour such as " #336699 " is trimmed and parsed; on success the row takes
            // that colour with inverted text and returns at once, skipping the default styling
            // below.
            if (item.bannerColor != null) {
                try {
                    row.setBackgroundColor(Color.parseColor(item.bannerColor.trim()));
                    holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(R.color.text_inverted));
                    return row;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The defaults are set on every bind, resetting a recycled row that last showed a
            // banner colour.
            row.setBackgroundResource(R.drawable.search_row_background);
            holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(R.color.search_row_title));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
            SearchListAdapter$ViewHolderTopic holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderTopic) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_topic_row, null);
                holder = new SearchListAdapter$ViewHolderTopic();
                holder.topic = (FLLabelTextView) row.findViewById(R.id.topic_tag);
                row.setTag(holder);
            }
            // The title is upper-cased without a null check, so topic items need a title.
            holder.topic.setText(item.title.toUpperCase());
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE)) {
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_source_row, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(R.id.search_source_avatar);
                holder.title = (UsernameTextView) row.findViewById(R.id.search_row_title);
                holder.description = (FLLabelTextView) row.findViewById(R.id.search_source_description);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.title.setVerifiedType(item.verifiedType);
            // A null description becomes "" so a recycled row never keeps the previous item's
            // description.
            holder.description.setText(item.description != null ? item.description : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)) {
            // Profile items are bound exactly like source items, using the same layout and holder.
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_source_row, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(R.id.search_source_avatar);
                holder.title = (UsernameTextView) row.findViewById(R.id.search_row_title);
                holder.description = (FLLabelTextView) row.findViewById(R.id.search_source_description);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.title.setVerifiedType(item.verifiedType);
            holder.description.setText(item.description != null ? item.description : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
            SearchListAdapter$ViewHolderMagazine holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderMagazine) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_magazine_row, null);
                holder = new SearchListAdapter$ViewHolderMagazine();
                holder.avatar = (FLImageView) row.findViewById(R.id.search_magazine_avatar);
                holder.title = (FLLabelTextView) row.findViewById(R.id.search_row_title);
                holder.author = (FLLabelTextView) row.findViewById(R.id.search_magazine_author);
                holder.description = (FLTextView) row.findViewById(R.id.search_magazine_description);
                holder.metrics = (FLLabelTextView) row.findViewById(R.id.search_magazine_metrics);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.description.setText(item.description != null? item.description : "");

            // The author line is filled only when magazineAuthor is set; otherwise it is emptied
            // rather than left from a recycled row.
            String authorStr = item.magazineAuthor != null ? String.format(activity.getString(R.string.by_author_format), item.magazineAuthor) : "";
            holder.author.setText(authorStr);

            // metricsDisplay is shown as already formatted text, or emptied when null.
            String numFollowersStr = item.metricsDisplay != null ? item.metricsDisplay : "";
            holder.metrics.setText(numFollowersStr);

        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            SearchListAdapter$ViewHolderSeeAll holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) row.getTag();
            } else {
                row = View.inflate(activity, R.layout.search_see_all_row, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) row.findViewById(R.id.see_all_label);
                row.setTag(holder);
            }

            // Collapsed items are FLSearchView$CollapsedItemList objects holding the hidden items,
            // and the label shows their count: with 4 items, 4 is filled into the count format
            // string taken from the search view's context.
            FLSearchView$CollapsedItemList collapsedList = (FLSearchView$CollapsedItemList) item;
            int num_item = collapsedList.items.size();
            String seeAllFormat = collapsedList.searchView.getContext().getString(R.string.search_see_all_count_format);
            holder.label.setText(Format.format(seeAllFormat, num_item));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
            if (row == null) {
                // only need to inflate once
                row = View.inflate(activity, R.layout.search_loading_row, null);
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
            SearchListAdapter$ViewHolderSearchResult holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSearchResult) row.getTag();
                // A recycled result row clears its old image first so the previous item's picture
                // does not stay on it.
                holder.image.clearImage();
            } else {
                row = inflater.inflate(R.layout.search_result_row, null);
                holder = new SearchListAdapter$ViewHolderSearchResult();
                row.setTag(holder);
                holder.title = (FLTextIntf) row.findViewById(R.id.row_title);
                holder.titleSuffix = (FLTextIntf) row.findViewById(R.id.row_title_suffix);
                holder.description = (FLTextIntf) row.findViewById(R.id.row_description);
                holder.secondaryImage = (FLImageView) row.findViewById(R.id.row_secondary_image);
                holder.image = (FLImageView) row.findViewById(R.id.row_image);
            }

            FLTextIntf title = holder.title;
            FLTextIntf description = holder.description;
            FLImageView itemImage = holder.image;

            itemImage.setAlign(FLImageView$Align.FILL);

            // Title, description and suffix are null-checked because findViewById returns null
            // when the layout lacks that id.
            if (title != null) {
                title.setText(item.title);
            }

            if (description != null) {
                // A null or empty description hides the view entirely instead of leaving a blank
                // line.
                if (item.description != null && !item.description.equals("")) {
                    AndroidUtil.setVisibility((View) description, View.VISIBLE);
                    description.setText(item.description);
                } else {
                    AndroidUtil.setVisibility((View) description, View.GONE);
                }
            }

            if (item.imageURL != null) {
                // Images for categories containing "users" are clipped round; the flag is set both
                // ways because the row may be recycled.
                if (item.category != null && item.category.contains("users")) {
                    itemImage.setClipRound(true);
                } else {
                    itemImage.setClipRound(false);
                }
                AndroidUtil.setVisibility(itemImage, View.VISIBLE);
                // An imageURL starting with "R.drawable" is looked up by name with getIdentifier
                // as a drawable in the app package; a result of 0 means no match, and then no
                // bitmap is set.
                if (item.imageURL.startsWith("R.drawable")) {
                    int resID = activity.getResources().getIdentifier(item.imageURL, "drawable", FlipboardManager.instance.appContext.getPackageName());
                    if (resID != 0) {
                        itemImage.setBitmap(resID);
                    }
                } else {
                    itemImage.setImage(item.imageURL);
                }
                // The existing layout params are changed in place to a square: the favicon size
                // for favicons, the avatar size otherwise.
                ViewGroup.LayoutParams imageViewLayoutParams = itemImage.getLayoutParams();
                if (item.isFavicon) {
                    imageViewLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.row_favicon_size);
                    imageViewLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.row_favicon_size);
                } else {
                    imageViewLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.row_avatar_size);
                    imageViewLayoutParams.height = activity.getResources().getDimensionPixelSize(R.dimen.row_avatar_size);
                }
            } else {
                AndroidUtil.setVisibility(itemImage, View.GONE);
            }

            FLTextIntf titleSuffix = holder.titleSuffix;
            // Setting null clears a suffix left over from a recycled row.
            if (titleSuffix != null) {
                String suffix = item.titleSuffix;
                if (suffix != null) {
                    titleSuffix.setText(suffix);
                } else {
                    titleSuffix.setText(null);
                }
            }

            FlipboardManager.instance.getConfigService(String.valueOf(item.service));
        } else {
            // Any other feedType, including keyword search, is drawn as a source row.
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(R.layout.search_source_row, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(R.id.search_source_avatar);
                holder.title = (UsernameTextView) row.findViewById(R.id.search_row_title);
                holder.description = (FLLabelTextView) row.findViewById(R.id.search_source_description);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.title.setVerifiedType(item.verifiedType);
            holder.description.setText(item.description != null ? item.description : "");
        }

        // For a loading item a recycled row is returned as it is, since there is nothing to bind.
        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // loading rows and headers cannot be selected
        int viewType = getItemViewType(position);
        // Types 8, 5 and 4 are loading, top header and sub header; every other type, including -1,
        // stays enabled.
        return !(viewType == 8 || viewType == 5 || viewType == 4);
    }

    public final void add(SearchResultItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public final void insertAt(int index, SearchResultItem item) {
        // index must lie from 0 to the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public final void addAll(List<SearchResultItem> newItems) {
        // Appends newItems in their order with a single notification for the whole batch.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final int lastIndexOfFeedType(String feedType) {
        int targetIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            // Matches by substring rather than equality and keeps scanning, so the last match
            // wins; items with a null feedType are skipped, and -1 means no match.
            if (item.feedType != null && item.feedType.contains(feedType)) {
                targetIndex = i;
            }
        }

        return targetIndex;
    }

    public final void sortFrom(Comparator<SearchResultItem> comparator, int position) {
        if (items.size() > position) {
            // Sorting the subList view reorders items in place: with 6 items and position 2, only
            // indices 2 to 5 move. A position at or beyond the size sorts nothing and sends no
            // notification.
            Collections.sort(items.subList(position, items.size()), comparator);
            notifyDataSetChanged();
        }
    }

    public final int removeItem(SearchResultItem item) {
        // indexOf finds the first element equal to item, so only that one is removed; the returned
        // index, or -1 when absent, tells the caller where it was.
        int result = items.indexOf(item);
        if (result >= 0) {
            items.remove(result);
            notifyDataSetChanged();
        }
        return result;
    }

    public final void clear() {
        items.clear();
        // Does not notify observers
    }

    public final void removeMoreItemsTitled(String title) {
        Iterator<SearchResultItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SearchResultItem item = iterator.next();
            // Unlike getView, this compares feedType and title with case-sensitive equals; removal
            // goes through the iterator so the list can shrink during the walk.
            if (item.feedType != null && item.feedType.equals(SearchResultItem.FEED_TYPE_MORE) && item.title != null && item.title.equals(title)) {
                iterator.remove();
            }
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

}
