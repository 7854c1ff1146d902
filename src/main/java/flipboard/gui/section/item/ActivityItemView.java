/*
 * A vertical card with a small secondary-coloured line describing the activity, above a child card
 * the caller supplies through setChildView. setItem sets the line from the item and forwards
 * item.refersTo to the child when the child is an ItemView. setChildView must therefore come
 * before setItem for the child to be filled.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An activity card ("someone flipped / liked this"): a line saying what happened, above the card
 * of the item the activity is about.
 */
public class ActivityItemView extends LinearLayout implements ItemView {
    private final FLTextView activityText;
    private View childView;
    private FeedItem item;

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        activityText = new FLTextView(context);
        activityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        activityText.setTextColor(getResources().getColor(R.color.secondary_text));
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding);
        // Half padding above and below keeps the activity line compact compared with the card
        // beneath it.
        activityText.setPadding(padding, padding / 2, padding, padding / 2);
        addView(activityText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the card of the referred item under the activity line; it takes the rest of the room.
     */
    public final void setChildView(View view) {
        // The previous child is removed first, so at most one card ever sits under the line.
        if (childView != null) {
            removeView(childView);
        }
        childView = view;
        // A height of 0 with weight 1 gives the child all the height left after the activity line.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void setItem(Section section, FeedItem item) {
        this.item = item;
        String text = ItemDisplayUtil.getItemText(item);
        activityText.setText(text);
        // When getItemText returns null, the line is hidden so the child card starts at the top.
        activityText.setVisibility(text != null ? VISIBLE : GONE);
        // An item without refersTo, or a child that is not an ItemView, leaves the child card
        // unbound.
        if (childView instanceof ItemView && item.refersTo != null) {
            ((ItemView) childView).setItem(section, item.refersTo);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
