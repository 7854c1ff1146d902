/*
 * Shows a topic section's title in large type with its description under it. The constructor adds
 * both text views through HeaderColumnView's helpers, and setItem fills them from the Section.
 */
package flipboard.gui.section.header;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.Section;

/**
 * The header of a topic section's cover page: the topic's title in large type and its
 * description.
 */
public class TopicHeaderView extends HeaderColumnView {
    private final FLTextView titleView;
    private final FLTextView descriptionView;

    public TopicHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = addTitle(34);
        descriptionView = addText(15, R.color.secondary_text);
    }

    public final void setItem(Section section) {
        titleView.setText(section.getTitle());
        // The description is read from the section's tocSection. A null or empty description hides
        // its view with GONE so no blank gap is left. The title is always shown.
        String description = section.tocSection.description;
        descriptionView.setText(description);
        descriptionView.setVisibility(description != null && description.length() > 0 ? VISIBLE : GONE);
    }
}
