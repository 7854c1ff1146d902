/*
 * Observer for the flag-comment request: success needs no action, and a failure goes to the main
 * log together with the feed item id taken from the list.
 */
package flipboard.gui;

import flipboard.service.Flap$TypedResultObserver;
import flipboard.util.Log;

/**
 * Result of reporting a comment. The rows are removed on the device whatever the outcome; a
 * failure is only logged.
 */
class FlagCommentCallback implements Flap$TypedResultObserver {
    final CommentaryList list;

    FlagCommentCallback(CommentaryList list) {
        this.list = list;
    }

    @Override
    public void notifySuccess(Object result) {
        // nothing to do: the author is muted and the rows are gone already
    }

    @Override
    public void notifyFailure(String message) {
        // list.feedItem must still be set when the failure arrives.
        Log.mainLog.warn("failed to flag comment on %s: %s", list.feedItem.id, message);
    }
}
