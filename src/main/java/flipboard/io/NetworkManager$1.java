package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import flipboard.service.FlipboardManager;

class NetworkManager$1 extends BroadcastReceiver {
    final NetworkManager networkManager;

    NetworkManager$1(NetworkManager networkManager) {
        super();
        this.networkManager = networkManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FlipboardManager.assertMainThread();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // During a failover the broadcast carries the network being switched to. It is
            // preferred over the active network, which may still be the old one.
            NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            NetworkInfo activeNetwork = otherNetwork != null
                    ? otherNetwork
                    : networkManager.connectivityManager.getActiveNetworkInfo();
            // With no network info at all, the state becomes disconnected and not on wifi.
            boolean changedOnWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            boolean changedConnected = activeNetwork != null && activeNetwork.isConnected();
            FlipboardManager.assertMainThread();
            // The paused flag carries over unchanged; only connectivity and wifi come from the
            // broadcast.
            networkManager.updateStatus(changedConnected, networkManager.paused, changedOnWifi);
        }
        if (NetworkManager.log.enabled) {
            networkManager.logStatus(action);
        }
    }
}
