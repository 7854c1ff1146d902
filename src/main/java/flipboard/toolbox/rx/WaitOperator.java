/*
 * Operator, used with lift, that buffers every item in a list and replays the whole list to the
 * child only on completion. Passing child to the Subscriber constructor shares its subscription,
 * so unsubscribing the child also stops the source.
 */
package flipboard.toolbox.rx;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Holds back every value until the source has finished, then emits them all in order: the
 * subscriber sees a complete batch or, on error, nothing.
 */
public class WaitOperator<T> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        return new Subscriber<T>(child) {
            private final List<T> values = new ArrayList<>();

            @Override
            public void onNext(T value) {
                values.add(value);
            }

            @Override
            public void onError(Throwable e) {
                // The buffered items are dropped, so the child gets the error with none of the
                // values that came before it.
                child.onError(e);
            }

            @Override
            public void onCompleted() {
                for (T value : values) {
                    child.onNext(value);
                }
                child.onCompleted();
            }
        };
    }
}
