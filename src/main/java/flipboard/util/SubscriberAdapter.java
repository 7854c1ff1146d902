/*
 * Subscriber whose three callbacks do nothing, so subclasses override only what they need;
 * onCompleted is final and stays empty.
 */
package flipboard.util;

import rx.Subscriber;

public class SubscriberAdapter<T> extends Subscriber<T> {
    @Override
    public void onNext(T items) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public final void onCompleted() {
    }
}
