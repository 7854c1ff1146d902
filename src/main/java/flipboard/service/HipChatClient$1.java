package flipboard.service;

import retrofit.RequestInterceptor;

/**
 * Adds a bearer Authorization header and a JSON content type to every request.
 */
final class HipChatClient$1 implements RequestInterceptor {
    @Override
    public final void intercept(RequestInterceptor.RequestFacade request) {
        request.addHeader("Authorization", "Bearer IAMATOKEN");
        request.addHeader("content-type", "application/json");
    }
}
