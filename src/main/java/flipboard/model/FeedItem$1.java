package flipboard.model;

import flipboard.service.FLAdManager;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.ObserverAdapter;

import java.lang.ref.WeakReference;

/**
 * Result of a like/unlike request: counts the ad metric on success, puts the previous like state
 * back on failure.
 */
class FeedItem$1 implements Flap$TypedResultObserver<FLObject> {

    final FeedItem item;
    final boolean liked;
    final WeakReference<ObserverAdapter<Boolean>> observer;
    final AdNativeImpressionValues adValues;

    FeedItem$1(FeedItem item, boolean liked, WeakReference<ObserverAdapter<Boolean>> observer, AdNativeImpressionValues adValues) {
        this.item = item;
        this.liked = liked;
        this.observer = observer;
        this.adValues = adValues;
    }

    @Override
    public void notifySuccess(FLObject result) {
        if (liked && adValues != null && adValues.like != null) {
            FLAdManager.submitMetric(adValues.like);
        }
        ObserverAdapter<Boolean> o = observer.get();
        if (o != null) {
            o.onNext(liked);
            o.onCompleted();
        }
    }

    @Override
    public void notifyFailure(String message) {
        item.setLiked(!liked);
        ObserverAdapter<Boolean> o = observer.get();
        if (o != null) {
            o.onError(new RuntimeException(message));
        }
    }
}
