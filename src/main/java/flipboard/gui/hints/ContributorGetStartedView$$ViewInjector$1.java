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
        ActivityUtil.createMagazineSimple(activity, "group_edu", true);
        // After a one-second delay, the sheet is closed on the main thread so the magazine
        // creation started above shows first; ObserverAdapter absorbs the result.
        Observable.a(TimeUnit.SECONDS).a(AndroidSchedulers.mainThread()).b(new ContributorGetStartedView$1(view, activity))
                .a(new ObserverAdapter());
    }
}
