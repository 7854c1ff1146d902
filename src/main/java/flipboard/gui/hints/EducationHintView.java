/*
 * Full-screen overlay that places one content view next to an anchor view. show stores both views,
 * adds the content as the overlay's child and attaches the overlay to the activity at match-parent
 * size. Measuring caps the content to the space on one side of the anchor. Layout puts the content
 * below the anchor when the anchor sits in the top half and above it otherwise, centred
 * horizontally. hide fades the overlay and then detaches it.
 */
package flipboard.gui.hints;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

public class EducationHintView extends ViewGroup {
    private final int margin;
    private View anchorView;
    private View contentView;

    public EducationHintView(Context context) {
        super(context);
        // Gap in pixels kept between anchor, content and screen edges.
        margin = context.getResources().getDimensionPixelSize(R.dimen.medium_gap);
    }

    /**
     * This must run before the first measure, because onMeasure and onLayout read anchorView and
     * contentView.
     */
    public final void show(Activity activity, View anchorView, View contentView) {
        this.anchorView = anchorView;
        this.contentView = contentView;
        addView(contentView);
        // -1 is MATCH_PARENT for both dimensions, so the overlay covers the activity's content.
        activity.addContentView(this, new LayoutParams(-1, -1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        Resources resources = getResources();
        // The smaller limit wins. For example, a width of 1080 with a margin of 32 gives 1016,
        // which is then compared with the max-width dimension.
        int contentMaxWidth = Math.min(width - (2 * margin), resources.getDimensionPixelSize(R.dimen.education_hint_sheet_max_width));
        // The content must fit in one half beside a centred anchor. For example, height 1920,
        // margin 32 and anchor height 100 give 960 - 64 - 50 = 846.
        int contentMaxHeight = (height / 2) - (2 * margin) - (anchorView.getMeasuredHeight() / 2);
        contentView.measure(MeasureSpec.makeMeasureSpec(contentMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(contentMaxHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int margin = this.margin;
        int width = r - l;
        int height = b - t;
        int contentTop;
        int contentLeft;

        // Screen coordinates are used directly as layout coordinates, so the placement assumes the
        // overlay's origin matches the screen's.
        int[] anchorPoint = AndroidUtil.getLocationOnScreen(this.anchorView);

        // If the anchor is in the top half, put the content below it, otherwise above it
        if (anchorPoint[1] < (height / 2)) {
            contentTop = anchorPoint[1] + this.anchorView.getMeasuredHeight() + margin;
        } else {
            contentTop = anchorPoint[1] - margin - contentView.getMeasuredHeight();
        }
        // Content is centred horizontally whatever the anchor's x position is.
        contentLeft = (width - contentView.getMeasuredWidth()) / 2;

        contentView.layout(contentLeft, contentTop, contentLeft + contentView.getMeasuredWidth(), contentTop + contentView.getMeasuredHeight());
    }

    public final void hide() {
        this.animate().alpha(0f).setDuration(300).start();
        // The 300 ms delay matches the fade, so the view is detached only after it has become
        // invisible.
        FlipboardManager.instance.postDelayed(300, new RemoveHintRunnable(this));
    }

    static class RemoveHintRunnable implements Runnable {
        final EducationHintView hintView;

        RemoveHintRunnable(EducationHintView educationHintView) {
            this.hintView = educationHintView;
        }

        @Override
        public void run() {
            ViewGroup parent = (ViewGroup) this.hintView.getParent();
            // The null check keeps a second removal, or removal after detaching, from throwing.
            if (parent != null) {
                parent.removeView(this.hintView);
            }
        }
    }
}
