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
    private FlipboardActivity activity;

    List<SearchResultItem> items = null;

    public SearchListAdapter(FlipboardActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        items = new ArrayList<SearchResultItem>();
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least one more than the largest value getItemViewType returns (8), or
        // recycled rows can be handed to the wrong branch of getView.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and unknown feed types return -1, which BaseAdapter treats as a
        // type whose views are never recycled.
        if (position >= items.size() || items.isEmpty()) {
            return -1;
        }

        // A null feedType throws here; only lastIndexOfFeedType and removeMoreItemsTitled check
        // for null.
        String feedType = items.get(position).feedType;

        if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
            return 0;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
            return 1;
        } else if (feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE)
                || feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)
                || feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_KEYWORD_SEARCH)) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // With no item at this position the recycled view is handed back unchanged, possibly null.
        if (position >= items.size() || items.isEmpty()) {
            return row;
        }

        SearchResultItem item = items.get(position);

        // Each branch below expects convertView's tag to be the holder class it created itself;
        // this holds only while getItemViewType keeps rows of different holders in separate types.
        if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
            SearchListAdapter$ViewHolderSeeAll holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) row.getTag();
            } else {
                row = View.inflate(activity, 2130903330, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) row.findViewById(2131886871);
                row.setTag(holder);
            }

            String seeAllFormat = activity.getString(2131362340);
            holder.label.setText(String.format(seeAllFormat, item.title));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderHeader) row.getTag();
            } else {
                row = inflater.inflate(2130903133, null);
                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) row.findViewById(2131886138);
                int textSize = activity.getResources().getDimensionPixelSize(2131624040);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                row.setTag(holder);
            }

            if (item.title != null) {
                holder.title.setText(item.title.toUpperCase());
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
            SearchListAdapter$ViewHolderHeader holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderHeader) row.getTag();
            } else {
                row = inflater.inflate(2130903136, null);
                holder = new SearchListAdapter$ViewHolderHeader();
                holder.title = (FLTextIntf) row.findViewById(2131886138);
                holder.icon = (FLImageView) row.findViewById(2131886173);
                row.setTag(holder);
            }

            // The title must not be null here, unlike in the sub-header branch.
            holder.title.setText(item.title.toUpperCase());
            ConfigService configService = FlipboardManager.instance.getConfigService(item.service);
            if (configService != null && configService.getIcon() != null) {
                holder.icon.setImage(configService.getIcon());
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            // A banner colour that Color.parseColor rejects falls through to the default
            // background and text colour instead of failing the row.
            if (item.bannerColor != null) {
                try {
                    row.setBackgroundColor(Color.parseColor(item.bannerColor.trim()));
                    holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(2131820796));
                    // Returns early so the default background below does not overwrite the banner
                    // colour.
                    return row;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            row.setBackgroundResource(2130837755);
            holder.title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(2131820603));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
            SearchListAdapter$ViewHolderTopic holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderTopic) row.getTag();
            } else {
                row = inflater.inflate(2130903398, null);
                holder = new SearchListAdapter$ViewHolderTopic();
                holder.topic = (FLLabelTextView) row.findViewById(2131886297);
                row.setTag(holder);
            }
            // A null title throws on toUpperCase.
            holder.topic.setText(item.title.toUpperCase());
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE)) {
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(2130903365, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(2131886960);
                holder.title = (UsernameTextView) row.findViewById(2131886742);
                holder.description = (FLLabelTextView) row.findViewById(2131886961);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.title.setVerifiedType(item.verifiedType);
            holder.description.setText(item.description != null ? item.description : "");
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)) {
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(2130903365, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(2131886960);
                holder.title = (UsernameTextView) row.findViewById(2131886742);
                holder.description = (FLLabelTextView) row.findViewById(2131886961);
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
                row = inflater.inflate(2130903265, null);
                holder = new SearchListAdapter$ViewHolderMagazine();
                holder.avatar = (FLImageView) row.findViewById(2131886741);
                holder.title = (FLLabelTextView) row.findViewById(2131886742);
                holder.author = (FLLabelTextView) row.findViewById(2131886743);
                holder.description = (FLTextView) row.findViewById(2131886745);
                holder.metrics = (FLLabelTextView) row.findViewById(2131886744);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.description.setText(item.description != null? item.description : "");

            // With no author the text is set to empty so a recycled row does not keep the previous
            // author.
            String authorStr = item.magazineAuthor != null ? String.format(activity.getString(2131362446), item.magazineAuthor) : "";
            holder.author.setText(authorStr);

            String numFollowersStr = item.metricsDisplay != null ? item.metricsDisplay : "";
            holder.metrics.setText(numFollowersStr);

        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            SearchListAdapter$ViewHolderSeeAll holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSeeAll) row.getTag();
            } else {
                row = View.inflate(activity, 2130903330, null);
                holder = new SearchListAdapter$ViewHolderSeeAll();
                holder.label = (FLLabelTextView) row.findViewById(2131886871);
                row.setTag(holder);
            }

            // Items with the collapsed feed type must be FLSearchView$CollapsedItemList instances,
            // or this cast throws.
            FLSearchView$CollapsedItemList collapsedList = (FLSearchView$CollapsedItemList) item;
            int num_item = collapsedList.items.size();
            String seeAllFormat = collapsedList.searchView.getContext().getString(2131362413);
            holder.label.setText(Format.format(seeAllFormat, num_item));
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
            // The loading row holds no item data, so a recycled one is returned as is.
            if (row == null) {
                // only need to inflate once
                row = View.inflate(activity, 2130903134, null);
            }
        } else if (item.feedType.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
            SearchListAdapter$ViewHolderSearchResult holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSearchResult) row.getTag();
                // Clears the recycled row's old image so it is not shown while the new one loads.
                holder.image.clearImage();
            } else {
                row = inflater.inflate(2130903137, null);
                holder = new SearchListAdapter$ViewHolderSearchResult();
                row.setTag(holder);
                holder.title = (FLTextIntf) row.findViewById(2131886357);
                holder.titleSuffix = (FLTextIntf) row.findViewById(2131886358);
                holder.description = (FLTextIntf) row.findViewById(2131886360);
                holder.secondaryImage = (FLImageView) row.findViewById(2131886359);
                holder.image = (FLImageView) row.findViewById(2131886355);
            }

            FLTextIntf title = holder.title;
            FLTextIntf description = holder.description;
            FLImageView itemImage = holder.image;

            itemImage.setAlign(FLImageView$Align.FILL);

            if (title != null) {
                title.setText(item.title);
            }

            if (description != null) {
                if (item.description != null && !item.description.equals("")) {
                    AndroidUtil.setVisibility((View) description, View.VISIBLE);
                    description.setText(item.description);
                } else {
                    AndroidUtil.setVisibility((View) description, View.GONE);
                }
            }

            if (item.imageURL != null) {
                // Images whose category contains "users" are clipped round; all others are reset
                // to square, since rows are recycled.
                if (item.category != null && item.category.contains("users")) {
                    itemImage.setClipRound(true);
                } else {
                    itemImage.setClipRound(false);
                }
                AndroidUtil.setVisibility(itemImage, View.VISIBLE);
                // A URL starting with "R.drawable" is looked up as a local drawable by name; if
                // the lookup returns 0 the previous image stays cleared.
                if (item.imageURL.startsWith("R.drawable")) {
                    int resID = activity.getResources().getIdentifier(item.imageURL, "drawable", FlipboardManager.instance.appContext.getPackageName());
                    if (resID != 0) {
                        itemImage.setBitmap(resID);
                    }
                } else {
                    itemImage.setImage(item.imageURL);
                }
                ViewGroup.LayoutParams imageViewLayoutParams = itemImage.getLayoutParams();
                // Favicons and regular images use different fixed square sizes, and both are reset
                // every bind because rows are reused.
                if (item.isFavicon) {
                    imageViewLayoutParams.width = activity.getResources().getDimensionPixelSize(2131623975);
                    imageViewLayoutParams.height = activity.getResources().getDimensionPixelSize(2131623975);
                } else {
                    imageViewLayoutParams.width = activity.getResources().getDimensionPixelSize(2131623968);
                    imageViewLayoutParams.height = activity.getResources().getDimensionPixelSize(2131623968);
                }
            } else {
                AndroidUtil.setVisibility(itemImage, View.GONE);
            }

            FLTextIntf titleSuffix = holder.titleSuffix;
            if (titleSuffix != null) {
                String suffix = item.titleSuffix;
                if (suffix != null) {
                    titleSuffix.setText(suffix);
                } else {
                    // Setting null clears any suffix left over from a recycled row.
                    titleSuffix.setText(null);
                }
            }

            FlipboardManager.instance.getConfigService(String.valueOf(item.service));
        } else {
            // Every other feed type, including keyword search (view type 2), is drawn with the
            // source row layout.
            SearchListAdapter$ViewHolderSource holder;
            if (row != null) {
                holder = (SearchListAdapter$ViewHolderSource) row.getTag();
            } else {
                row = inflater.inflate(2130903365, null);
                holder = new SearchListAdapter$ViewHolderSource();
                holder.avatar = (FLImageView) row.findViewById(2131886960);
                holder.title = (UsernameTextView) row.findViewById(2131886742);
                holder.description = (FLLabelTextView) row.findViewById(2131886961);
                row.setTag(holder);
            }

            holder.avatar.setImage(item.imageURL);
            holder.title.setText(item.title);
            holder.title.setVerifiedType(item.verifiedType);
            holder.description.setText(item.description != null ? item.description : "");
        }

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // loading rows and headers cannot be selected
        int viewType = getItemViewType(position);
        // Types 8, 5 and 4 are the loading, top-header and sub-header rows; unknown types (-1)
        // stay enabled.
        return !(viewType == 8 || viewType == 5 || viewType == 4);
    }

    public final void add(SearchResultItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public final void insertAt(int index, SearchResultItem item) {
        // The index must be within 0..size, or List.add throws IndexOutOfBoundsException.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public final void addAll(List<SearchResultItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final int lastIndexOfFeedType(String feedType) {
        int targetIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            // Uses contains, not equality, so a partial feed type also matches; items with a null
            // feed type are skipped.
            if (item.feedType != null && item.feedType.contains(feedType)) {
                targetIndex = i;
            }
        }

        return targetIndex;
    }

    /**
     * Sorts only the tail from position onward, in place through the subList view; nothing happens
     * when position is at or past the end.
     */
    public final void sortFrom(Comparator<SearchResultItem> comparator, int position) {
        if (items.size() > position) {
            Collections.sort(items.subList(position, items.size()), comparator);
            notifyDataSetChanged();
        }
    }

    public final int removeItem(SearchResultItem item) {
        // indexOf uses equals, so only the first equal item is removed; -1 is returned when it is
        // absent.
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

    /**
     * Matches the feed type and title exactly and case-sensitively, unlike the case-insensitive
     * checks in getView, and does not notify observers.
     */
    public final void removeMoreItemsTitled(String title) {
        Iterator<SearchResultItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SearchResultItem item = iterator.next();
            if (item.feedType != null && item.feedType.equals(SearchResultItem.FEED_TYPE_MORE) && item.title != null && item.title.equals(title)) {
                iterator.remove();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // No filter is supplied even though the class implements Filterable.
        return null;
    }

}
