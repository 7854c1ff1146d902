/*
 * Result observer for flagging an item: success is ignored, and a failure only logs a warning with
 * the item id while the item stays hidden.
 */
package flipboard.util;

import flipboard.service.Flap$TypedResultObserver;

class SocialHelper$14$1 implements Flap$TypedResultObserver {
    final SocialHelper$14 outer;

    SocialHelper$14$1(SocialHelper$14 socialHelper$14) {
        this.outer = socialHelper$14;
    }

    @Override
    public void notifySuccess(Object item) {
    }

    @Override
    public void notifyFailure(String message) {
        Log.mainLog.warn("failed to flag %s ", new Object[]{this.outer.item.id});
    }
}
