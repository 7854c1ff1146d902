/*
 * A list card: a bold title over up to six rows built from the item's referredByItems. Each row
 * shows the entry's text in two lines at most and, when there is one, its subtitle. setItem
 * rebuilds every row each time, so a reused card never keeps rows from an earlier item.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A list card: the list's title over one row per item of the list (the items that refer to the
 * list item), each with its title and where it is from.
 */
public class ListItemView extends LinearLayout implements ItemView {
    /** Rows beyond this many are left out. */
    private static final int MAX_ROWS = 6;

    private final FLTextView titleView;
    private final LinearLayout rows;
    /**
     * Read once from resources; rows and the title use half of it as vertical spacing.
     */
    private final int padding;
    private FeedItem item;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        titleView = new FLTextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, 0, 0, padding / 2);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        // The item is also the view's tag, for code that finds the item from the view.
        setTag(item);
        String title = ItemDisplayUtil.getTitleText(item);
        titleView.setText(title);
        // A null title hides the title view entirely, so the rows start at the top.
        titleView.setVisibility(title != null ? VISIBLE : GONE);
        // Rows are rebuilt from scratch on every setItem.
        rows.removeAllViews();
        // item must not be null; a null referredByItems list just leaves the card with no rows.
        if (item.referredByItems != null) {
            // Capped at MAX_ROWS: ten referring items give six rows, three give three.
            int count = Math.min(MAX_ROWS, item.referredByItems.size());
            for (int i = 0; i < count; i++) {
                FeedItem entry = item.referredByItems.get(i);
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(VERTICAL);
                // Half padding above and below, so two rows are a full padding apart.
                row.setPadding(0, padding / 2, 0, padding / 2);
                FLTextView entryTitle = new FLTextView(getContext());
                entryTitle.setText(ItemDisplayUtil.getItemText(entry));
                entryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                entryTitle.setMaxLines(2);
                row.addView(entryTitle);
                String subtitle = ItemDisplayUtil.getSubtitleText(entry);
                // The subtitle view is only created when there is text, so rows without one are
                // shorter.
                if (subtitle != null) {
                    FLTextView entrySubtitle = new FLTextView(getContext());
                    entrySubtitle.setText(subtitle);
                    entrySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    entrySubtitle.setTextColor(getResources().getColor(R.color.secondary_text));
                    row.addView(entrySubtitle);
                }
                rows.addView(row);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
