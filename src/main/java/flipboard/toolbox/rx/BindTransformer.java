/*
 * Transformer, used with compose, that binds a stream to exactly one owner picked by the factory:
 * an activity, a LifecycleFragment or a view. call chooses the rx-android binding for whichever
 * field is set, and in the fragment case it also ends the stream on the fragment's lifecycle
 * events.
 */
package flipboard.toolbox.rx;

import android.app.Activity;
import android.view.View;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.android.lifecycle.LifecycleObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.android.view.ViewObservable;

/**
 * Ties a stream to an activity, fragment or view: results arrive on the main thread and stop once
 * the owner is gone (activity finishing, fragment destroyed or detached, view detached).
 */
public class BindTransformer<T> implements Observable.Transformer<T, T> {
    private final Activity activity;
    private final LifecycleFragment fragment;
    private final View view;

    private BindTransformer(Activity activity, LifecycleFragment fragment, View view) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
    }

    public static <T> BindTransformer<T> forActivity(Activity activity) {
        return new BindTransformer<>(activity, null, null);
    }

    public static <T> BindTransformer<T> forFragment(LifecycleFragment fragment) {
        return new BindTransformer<>(null, fragment, null);
    }

    public static <T> BindTransformer<T> forView(View view) {
        return new BindTransformer<>(null, null, view);
    }

    @Override
    public Observable<T> call(Observable<T> source) {
        // Each factory sets exactly one field, so this order only picks which binding applies.
        if (activity != null) {
            return AppObservable.bindActivity(activity, source);
        } else if (fragment != null) {
            return LifecycleObservable.bindFragmentLifecycle(fragment.getLifecycleEvents(), AppObservable.bindFragment(fragment, source));
        }
        // Reached only from forView; the main-thread hop is added here with observeOn before the
        // stream is bound to the view.
        return ViewObservable.bindView(view, source.observeOn(AndroidSchedulers.mainThread()));
    }
}
