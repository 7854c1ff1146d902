/*
 * login stores the service, token, optional server url and api path, then submits through
 * AccountRequest. Because buildRequestBody is not overridden, the request is a GET of the url
 * built here, and the parsed UserInfo is reported to the observer.
 */
package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Signs in, or signs up when the service account is new, with a token obtained from another
 * service (Google+, Twitter, Samsung).
 */
public class Flap$LoginOrCreateRequestWithServiceWithTokenRequest extends Flap$AccountRequest {
    String service;
    String token;
    String serverUrl;
    String path;

    public Flap$LoginOrCreateRequestWithServiceWithTokenRequest(Flap flap, User user) {
        super(flap, user);
    }

    /**
     * serverUrl is the service's own server (Samsung only), null otherwise; path is the api path
     * to call, such as "/v1/flipboard/connectWithSSOWithToken".
     */
    public final Flap$AccountRequest login(String service, String token, String serverUrl, String path, Flap$TypedResultObserver<UserInfo> observer) {
        this.service = service;
        this.token = token;
        this.serverUrl = serverUrl;
        this.path = path;
        return submit(observer);
    }

    @Override
    protected final String buildRequestUrl() {
        // The fields are read only when execute runs, so login must set them before submitting;
        // the path is whatever login was given, so one class serves several sign-in calls.
        return flap.buildUrl(path, user, "service", service, "access_token", token, "api_server_url", serverUrl);
    }
}
