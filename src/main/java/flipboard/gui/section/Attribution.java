/*
 * Contract for an attribution view: bound to a section and item, then given visibility, inversion
 * and an id, and measured and laid out by its parent.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface Attribution {
    void bind(Section section, FeedItem primaryItem);

    int getVisibility();
    void setVisibility(int visibility);
    void setInverted(boolean isInverted);

    void setId(int id);

    int getMeasuredWidth();
    int getMeasuredHeight();

    void measure(int widthMeasureSpec, int heightMeasureSpec);
    void layout(int l, int t, int r, int b);
}
