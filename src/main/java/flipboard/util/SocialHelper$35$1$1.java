/*
 * Result observer for the flag request: success is ignored, and failure only logs a warning with
 * the item's id, reached through the enclosing adapter and its click listener.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelper$35$1$1 implements Flap$TypedResultObserver {
    final SocialHelper$35$1 dialogAdapter;

    SocialHelper$35$1$1(SocialHelper$35$1 dialogAdapter) {
        this.dialogAdapter = dialogAdapter;
    }

    @Override
    public void notifySuccess(Object object) {
    }

    @Override
    public void notifyFailure(String message) {
        Log.mainLog.warn("failed to flag %s ", new Object[]{this.dialogAdapter.clickListener.item.id});
    }
}
