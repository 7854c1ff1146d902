/*
 * Event bus over a PublishSubject wrapped in SerializedSubject, so post may be called from several
 * threads; subscribers receive only messages posted after they subscribe.
 */
package flipboard.toolbox.rx;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * A message bus: messages posted from any thread go to everyone subscribed to the subject.
 */
public class RxBus<T> {
    public final SerializedSubject<T, T> subject = new SerializedSubject<>(PublishSubject.<T>create());

    public void post(T message) {
        subject.onNext(message);
    }
}
