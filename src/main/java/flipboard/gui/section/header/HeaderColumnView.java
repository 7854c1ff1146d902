/*
 * Vertical layout padded on all sides with twice the item padding. Subclasses append text lines
 * with addText and addTitle, each below the previous one, and use padding as a size unit.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;

/**
 * A padded column of texts, as the headers of topic and profile sections show them.
 */
public class HeaderColumnView extends LinearLayout {
    /**
     * Twice the item_padding dimension in pixels, applied on all four sides; protected so
     * subclasses can size their parts from it.
     */
    protected final int padding;

    public HeaderColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Adds a text line of the given size (sp) and color.
     */
    protected final FLTextView addText(int sizeSp, int colorId) {
        FLTextView textView = new FLTextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(getResources().getColor(colorId));
        addView(textView);
        return textView;
    }

    /**
     * Adds a bold line in the title color.
     */
    protected final FLTextView addTitle(int sizeSp) {
        // Built on addText, so a title is appended in order like any other line and only made
        // bold.
        FLTextView titleView = addText(sizeSp, R.color.text_title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        return titleView;
    }
}
