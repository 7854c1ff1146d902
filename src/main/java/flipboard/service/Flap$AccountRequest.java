/*
 * Gives subclasses one execute path: they supply the url and optionally a form body, and submit
 * stores the observer and queues the request. The reply is parsed as UserInfo. Transport, HTTP or
 * empty-reply failures go to notifyFailure with the exception message, and a parsed reply goes to
 * notifySuccess.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;

import java.io.IOException;

/**
 * Base of the requests that answer with the user's account (UserInfo): sign-in, sign-up and
 * profile changes. They are started by the user, so they go out even when data use is
 * restricted. A UserInfo whose success is false is still reported through notifySuccess.
 */
public abstract class Flap$AccountRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver<UserInfo> observer;

    Flap$AccountRequest(Flap flap, User user) {
        super(flap, user, true);
    }

    protected abstract String buildRequestUrl();

    /**
     * The form to post, or null to send a GET.
     */
    protected String buildRequestBody() {
        return null;
    }

    /**
     * Returns this so the caller can keep the request and cancel it before it runs.
     */
    public final Flap$AccountRequest submit(Flap$TypedResultObserver<UserInfo> observer) {
        this.observer = observer;
        submit();
        return this;
    }

    @Override
    protected void execute() {
        UserInfo userInfo;
        try {
            userInfo = JsonSerializationWrapper.fromJson(load(buildRequestUrl(), buildRequestBody(), FORM), UserInfo.class);
            // A null parse result is turned into an IOException, so it takes the same failure path
            // as a network error.
            if (userInfo == null) {
                throw new IOException("empty account reply");
            }
        } catch (IOException e) {
            Flap.log.warn("account request failed: %s", e.getMessage());
            notifyFailure(observer, e.getMessage());
            return;
        }
        if (observer != null) {
            observer.notifySuccess(userInfo);
        }
    }
}
