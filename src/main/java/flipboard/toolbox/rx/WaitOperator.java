package flipboard.toolbox.rx;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Turns a stream of streams into one stream: all inner streams run at once, and their values are
 * emitted, in the order of the inner streams, once every one of them has finished.
 */
public class WaitOperator<T> implements Observable.Operator<T, Observable<T>> {

    @Override
    public Subscriber<? super Observable<T>> call(final Subscriber<? super T> child) {
        return new Subscriber<Observable<T>>(child) {
            private final List<List<T>> results = new ArrayList<>();
            private int pending;
            private boolean outerDone;
            private boolean finished;

            @Override
            public void onNext(Observable<T> inner) {
                final List<T> slot = new ArrayList<>();
                synchronized (this) {
                    results.add(slot);
                    pending++;
                }
                final Subscriber<Observable<T>> outer = this;
                add(inner.subscribe(new Subscriber<T>() {
                    @Override
                    public void onNext(T value) {
                        synchronized (outer) {
                            slot.add(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        outer.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        synchronized (outer) {
                            pending--;
                        }
                        emitIfDone();
                    }
                }));
            }

            @Override
            public void onError(Throwable e) {
                synchronized (this) {
                    if (finished) {
                        return;
                    }
                    finished = true;
                }
                child.onError(e);
            }

            @Override
            public void onCompleted() {
                synchronized (this) {
                    outerDone = true;
                }
                emitIfDone();
            }

            private void emitIfDone() {
                synchronized (this) {
                    if (finished || !outerDone || pending > 0) {
                        return;
                    }
                    finished = true;
                }
                for (List<T> slot : results) {
                    for (T value : slot) {
                        child.onNext(value);
                    }
                }
                child.onCompleted();
            }
        };
    }
}
