/*
 * Frame holding a centred indeterminate spinner and a centred message, of which update shows
 * exactly one. It starts in the loading state. setSection and setLoading each store their value
 * and call update, so the order of the two calls does not matter.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import flipboard.app.R;
import flipboard.service.Section;

/**
 * Stands in for content that is not there (yet): a busy indicator while it loads, else the
 * section's name with a note that there is nothing to show.
 */
public class NoContentView extends FrameLayout {
    private final ProgressBar progress;
    private final FLTextView messageView;
    private Section section;
    private boolean loading = true;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        progress.setId(R.id.progress);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new FLTextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Twice the item_padding dimension, applied on every side.
        int padding = getResources().getDimensionPixelSize(R.dimen.item_padding) * 2;
        messageView.setPadding(padding, padding, padding, padding);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        update();
    }

    public final void setSection(Section section) {
        this.section = section;
        update();
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        update();
    }

    private void update() {
        progress.setVisibility(loading ? VISIBLE : GONE);
        messageView.setVisibility(loading ? GONE : VISIBLE);
        // The text is rebuilt only when loading is off, so a section set during loading shows up
        // once loading ends.
        if (!loading) {
            String title = section != null ? section.getTitle() : null;
            String message = getResources().getString(R.string.nothing_to_see_message);
            // Example: a title of "News" gives "News", a blank line, then the nothing-to-see
            // string; with no section or no title only that string is shown.
            messageView.setText(title != null ? title + "\n\n" + message : message);
        }
    }
}
