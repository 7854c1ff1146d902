/*
 * Builds a REST client for a chat service's user-message endpoint on the shared OkHttp client,
 * with the base URL taken from the "hipchat_baseurl" setting. HTTP calls run on the Flap network
 * executor and results come back on the FlipboardManager callback executor.
 */
package flipboard.service;

import flipboard.io.NetworkManager;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class HipChatClient {

    public static HipChatClient$HipChatNetwork createNetwork() {
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(new OkClient(NetworkManager.instance.httpClient))
                .setEndpoint(FlipboardManager.instance.sharedPreferences.getString("hipchat_baseurl", "https://api.hipchat.com"))
                .setExecutors(Flap.networkExecutor, FlipboardManager.callbackExecutor)
                .setLogLevel(FlipboardManager.instance.debugMode ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new AuthHeaderInterceptor());
        return builder.build().create(HipChatClient$HipChatNetwork.class);
    }

    /**
     * Adds a bearer Authorization header (the token of the "hipchat_token" setting) and a JSON
     * content type to every request.
     */
    static final class AuthHeaderInterceptor implements RequestInterceptor {
        @Override
        public final void intercept(RequestInterceptor.RequestFacade request) {
            // The token setting is read on every request, so a changed token applies without
            // rebuilding the client.
            request.addHeader("Authorization", "Bearer " + FlipboardManager.instance.sharedPreferences.getString("hipchat_token", ""));
            request.addHeader("content-type", "application/json");
        }
    }
}
