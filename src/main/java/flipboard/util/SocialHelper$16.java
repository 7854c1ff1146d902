/*
 * Result observer that ignores both outcomes; on success it only casts the result to FLObject,
 * which throws ClassCastException for any other type.
 */
package flipboard.util;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;

final class SocialHelper$16 implements Flap$TypedResultObserver {
    SocialHelper$16() {
    }

    @Override
    public final void notifySuccess(Object item) {
        FLObject object = (FLObject) item;
    }

    @Override
    public final void notifyFailure(String errorMessage) {
    }
}
