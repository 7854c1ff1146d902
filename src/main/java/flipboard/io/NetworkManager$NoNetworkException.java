package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

/**
 * Network exception thrown when an IO operation stalls or fails due to lost connectivity.
 */
public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {
    public NetworkManager$NoNetworkException() {
        // The message is the localized no-network string, so FlipboardApplication.instance must
        // already exist.
        super(FlipboardApplication.instance.getResources().getString(R.string.error_no_network));
    }
}
