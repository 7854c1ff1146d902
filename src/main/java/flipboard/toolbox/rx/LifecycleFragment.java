/*
 * Interface a fragment implements so BindTransformer can end streams on its lifecycle events.
 */
package flipboard.toolbox.rx;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;

/**
 * A fragment that reports its lifecycle as a stream of events.
 */
public interface LifecycleFragment {
    Observable<LifecycleEvent> getLifecycleEvents();
}
