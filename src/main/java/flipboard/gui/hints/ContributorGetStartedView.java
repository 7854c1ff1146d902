/*
 * A card body holding a message text and a get-started button. Its children are bound through
 * ButterKnife once inflation finishes. CloseBottomSheetAction is the delayed step that the
 * button's click listener runs.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;

import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;

import rx.functions.Action1;

public class ContributorGetStartedView extends FLRelativeLayout {
    public FLTextView message;

    public ContributorGetStartedView(Context context) {
        super(context);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContributorGetStartedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must follow super.onFinishInflate so the children exist before binding. Until this
        // point, message is null.
        ButterKnife.inject(this);
    }

    static class CloseBottomSheetAction implements Action1<Object> {
        final FlipboardActivity activity;
        final ContributorGetStartedView view;

        CloseBottomSheetAction(ContributorGetStartedView contributorGetStartedView, FlipboardActivity flipboardActivity) {
            this.view = contributorGetStartedView;
            this.activity = flipboardActivity;
        }

        @Override
        public void call(Object o) {
            // The emitted value is ignored. This runs on the thread the observable delivers on,
            // which observeOn makes the main thread.
            this.activity.bottomSheetLayout.c();
        }
    }
}
