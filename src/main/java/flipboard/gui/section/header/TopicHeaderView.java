package flipboard.gui.section.header;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.Section;

/**
 * The header of a topic section's cover page: the topic's title in large type and its
 * description.
 */
public class TopicHeaderView extends LinearLayout {
    private final FLTextView titleView;
    private final FLTextView descriptionView;

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        setPadding(padding, padding, padding, padding);
        titleView = new FLTextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        titleView.setTextColor(getResources().getColor(R.color.text_title));
        addView(titleView);
        descriptionView = new FLTextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descriptionView.setTextColor(getResources().getColor(R.color.secondary_text));
        addView(descriptionView);
    }

    public final void setItem(Section section) {
        titleView.setText(section.getTitle());
        String description = section.tocSection.description;
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
    }
}
