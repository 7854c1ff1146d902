/*
 * Binds a ContributorGetStartedView's message field and get-started button through ButterKnife. A
 * button click starts magazine creation from the hosting activity. After a one-second RxJava timer
 * it then closes the activity's bottom sheet on the main thread through CloseBottomSheetAction.
 * reset clears the bound field.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.util.ActivityUtil;
import flipboard.util.ObserverAdapter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ContributorGetStartedView$$ViewInjector<T extends ContributorGetStartedView> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with the given description if the id is missing from source.
        target.message = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.contribute_edu_sheet_message, "field 'message'"), R.id.contribute_edu_sheet_message, "field 'message'");
        ((View) finder.findRequiredView(source, R.id.contribute_edu_sheet_get_started, "method 'onGetStartedButtonClick'")).setOnClickListener(new GetStartedClickListener(this, target));
    }

    @Override
    public void reset(T target) {
        target.message = null;
    }

    /**
     * DebouncingOnClickListener guards against repeated clicks in quick succession, and the work
     * is done in doClick.
     */
    static class GetStartedClickListener extends DebouncingOnClickListener {
        final ContributorGetStartedView$$ViewInjector injector;
        final ContributorGetStartedView target;

        GetStartedClickListener(ContributorGetStartedView$$ViewInjector injector, ContributorGetStartedView contributorGetStartedView) {
            this.injector = injector;
            this.target = contributorGetStartedView;
        }

        @Override
        public final void doClick(View p0) {
            ContributorGetStartedView view = this.target;
            // The view's context must be the app's activity type, and any other context throws
            // ClassCastException here.
            FlipboardActivity activity = (FlipboardActivity) view.getContext();
            ActivityUtil.createMagazine(activity, "group_edu", true, null, null, 0, null);
            // The timer emits off the main thread, so observeOn moves the close onto the main
            // thread. Subscribing is what starts the timer.
            Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new ContributorGetStartedView.CloseBottomSheetAction(view, activity))
                    .subscribe(new ObserverAdapter());
        }
    }
}
