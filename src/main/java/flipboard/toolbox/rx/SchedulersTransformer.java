/*
 * Transformer, used with compose, that subscribes to the source on the I/O scheduler and moves its
 * emissions to the Android main thread.
 */
package flipboard.toolbox.rx;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Does the work of a stream on the I/O scheduler and delivers its results on the main thread.
 */
public class SchedulersTransformer<T> implements Observable.Transformer<T, T> {

    @Override
    public Observable<T> call(Observable<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
