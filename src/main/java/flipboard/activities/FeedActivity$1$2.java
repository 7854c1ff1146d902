package flipboard.activities;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.Log;

/**
 * Result of the mark-unread request; success needs no work.
 */
class FeedActivity$1$2 implements Flap$TypedResultObserver {
    final FeedActivity$1 outer;

    FeedActivity$1$2(FeedActivity$1 listener) {
        this.outer = listener;
    }

    @Override // flipboard.service.Flap$TypedResultObserver
    public void notifySuccess(Object result) {
    }

    @Override // flipboard.service.Flap$TypedResultObserver
    public void notifyFailure(String errorMessage) {
        // The local item stays unread after a failure; only a warning is logged.
        Log.mainLog.warn("failed to mark unread %s ", new Object[]{this.outer.item.id});
    }
}
