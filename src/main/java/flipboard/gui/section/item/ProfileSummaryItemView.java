/*
 * A vertical list rebuilt from scratch on every setItem. Each of the section's sidebar groups
 * whose id contains "magazine" or "contributor", and that has items, gets a bold title header
 * followed by up to six rows. Each row is tagged with its magazine item and shares this view as
 * its click listener. onClick reads the tag back and opens the magazine as a new Section when the
 * view's context is a FlipboardActivity.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;

/**
 * The second card of a profile's first page: the magazines the person made or contributes to,
 * from the profile's magazine groups, one row each; tapping a row opens the magazine.
 */
public class ProfileSummaryItemView extends LinearLayout implements ItemView, View.OnClickListener {
    private static final int MAX_ROWS = 6;
    private final int padding;
    private FeedItem item;

    public ProfileSummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        // All earlier rows are removed first, so a reused view never piles up old rows. With null
        // sidebarGroups, the card stays empty.
        removeAllViews();
        if (section.sidebarGroups == null) {
            return;
        }
        for (SidebarGroup group : section.sidebarGroups) {
            // Matching is by substring of the group id. Groups with a null id, a non-matching id
            // or no items are skipped, so none of them get a header.
            if (group.groupId == null || !(group.groupId.contains("magazine") || group.groupId.contains("contributor")) || !group.hasItems()) {
                continue;
            }
            FLTextView header = new FLTextView(getContext());
            header.setText(group.title);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            header.setPadding(0, padding, 0, padding / 2);
            addView(header);
            int count = 0;
            for (FeedItem magazine : group.getItems()) {
                // The comparison happens before the increment, so the seventh pass breaks and at
                // most MAX_ROWS (6) rows are added per group.
                if (count++ >= MAX_ROWS) {
                    break;
                }
                addView(createRow(magazine));
            }
        }
    }

    private View createRow(FeedItem magazine) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, padding / 2, 0, padding / 2);
        // The thumbnail is a square of four paddings. The title's weight of 1 fills the rest of
        // the row.
        int size = padding * 4;
        FLImageView image = new FLImageView(getContext());
        // A magazine without a picture leaves its thumbnail empty.
        if (magazine.getImage() != null) {
            image.setImage(magazine.getImage());
        }
        row.addView(image, new LayoutParams(size, size));
        FLTextView title = new FLTextView(getContext());
        title.setText(magazine.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setPadding(padding, 0, 0, 0);
        row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The tag carries the magazine to onClick, which is why a single listener can serve every
        // row.
        row.setTag(magazine);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void onClick(View view) {
        FeedItem magazine = (FeedItem) view.getTag();
        // A null tag, or a context that is not a FlipboardActivity, makes the tap do nothing. The
        // open is recorded as coming from the profile.
        if (magazine != null && getContext() instanceof FlipboardActivity) {
            ActivityUtil.openSection((FlipboardActivity) getContext(), new Section(magazine), UsageEvent.SectionNavFrom.profile.name());
        }
    }
}
