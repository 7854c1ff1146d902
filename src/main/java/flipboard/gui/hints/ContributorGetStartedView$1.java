package flipboard.gui.hints;

import flipboard.activities.FlipboardActivity;

import rx.functions.Action1;

/**
 * Delayed action that closes the activity's bottom sheet once the timer fires.
 */
class ContributorGetStartedView$1 implements Action1<Object> {
    final FlipboardActivity activity;
    final ContributorGetStartedView view;

    ContributorGetStartedView$1(ContributorGetStartedView contributorGetStartedView, FlipboardActivity flipboardActivity) {
        this.view = contributorGetStartedView;
        this.activity = flipboardActivity;
    }

    @Override
    public void call(Object o) {
        // Runs on the main thread because of the scheduler chosen by the caller.
        this.activity.bottomSheetLayout.c();
    }
}
