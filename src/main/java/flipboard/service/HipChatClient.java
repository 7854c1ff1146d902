package flipboard.service;

import flipboard.io.NetworkManager;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class HipChatClient {

    /**
     * Builds a Retrofit client on the shared HTTP client; full request logging only in dev mode.
     */
    public static HipChatClient$HipChatNetwork createNetwork() {
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setClient(new OkClient(NetworkManager.instance.httpClient))
                .setEndpoint(FlipboardManager.instance.sharedPreferences.getString("hipchat_baseurl", "https://api.hipchat.com"))
                .setExecutors(Flap.networkExecutor, FlipboardManager.callbackExecutor)
                .setLogLevel(FlipboardManager.instance.debugMode ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new HipChatClient$1());
        return builder.build().create(HipChatClient$HipChatNetwork.class);
    }
}
