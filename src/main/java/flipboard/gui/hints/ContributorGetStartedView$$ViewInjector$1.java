package flipboard.gui.hints;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.util.ActivityUtil;
import flipboard.util.ObserverAdapter;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Click handler for the get-started button; the debouncing base class filters rapid repeated taps.
 */
class ContributorGetStartedView$$ViewInjector$1 extends DebouncingOnClickListener {
    final ContributorGetStartedView$$ViewInjector injector;
    final ContributorGetStartedView target;

    ContributorGetStartedView$$ViewInjector$1(ContributorGetStartedView$$ViewInjector injector, ContributorGetStartedView contributorGetStartedView) {
        this.injector = injector;
        this.target = contributorGetStartedView;
    }

    @Override
    public final void doClick(View p0) {
        ContributorGetStartedView view = this.target;
        // Assumes the view was inflated with a FlipboardActivity context; any other context throws
        // ClassCastException.
        FlipboardActivity activity = (FlipboardActivity) view.getContext();
        ActivityUtil.createMagazine(activity, "group_edu", true, null, null, 0, null);
        // After a one-second delay, the sheet is closed on the main thread so the magazine
        // creation started above shows first; ObserverAdapter absorbs the result.
        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new ContributorGetStartedView$1(view, activity))
                .subscribe(new ObserverAdapter());
    }
}
