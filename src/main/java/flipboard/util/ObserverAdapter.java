/*
 * An Observer whose callbacks do nothing, so subclasses override only what they need.
 */
package flipboard.util;

import rx.Observer;

public class ObserverAdapter<T> implements Observer<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(T item) {

    }
}
