/*
 * Relays audio manager events for one audio URL to the flipmag page's JavaScript bridge, and shows
 * toasts when playback fails. The web view client's audio handler creates and registers it. The
 * observer holds that client so it can reach the detail view and its bridge, and it holds the URL
 * that every state callback reports. An error shows a toast only while the hosting activity is
 * resumed, and the message depends on whether a network is available. Player state changes become
 * buffering, playing, paused or finished calls on the bridge.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.FLMediaPlayer$PlayerState;
import flipboard.toolbox.Observer;

class AudioEventObserver implements Observer {
    final FlipmagDetailViewTablet$FlipmagWebViewClient client;
    /**
     * The audio URL given at creation. It is passed unchanged to every bridge callback, because
     * the detail view creates one observer and reuses it for later audio requests.
     */
    final String sourceUrl;
    AudioEventObserver(FlipmagDetailViewTablet$FlipmagWebViewClient client, String sourceUrl) {
        this.client = client;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public final void update(Object source, Object messageObj, Object arg2) {
        // The message is cast directly. arg2 is read as a player state only in the
        // PLAYERSTATE_CHANGED case.
        FLAudioManager$AudioMessage message = (FLAudioManager$AudioMessage) messageObj;
        switch (message) {
            case PLAYER_ERROR:
                if(client.tablet.getContext() instanceof FlipboardActivity) {
                    FlipboardActivity activity = (FlipboardActivity) client.tablet.getContext();
                    // The resumed check keeps toasts from appearing over an activity that is not
                    // in the foreground.
                    if (activity.resumed) {
                        if (NetworkManager.instance.isNetworkAvailable()) {
                            FLToast.showMessage(activity, client.tablet.getContext().getString(R.string.error_playing_audio));
                        } else {
                            // shown when there is no network connection
                            FLToast.showMessage(activity, client.tablet.getContext().getString(R.string.audio_no_network_error));
                        }
                    }
                }
                break;
            case PLAYERSTATE_CHANGED:
                FLMediaPlayer$PlayerState state = (FLMediaPlayer$PlayerState) arg2;

                // Player states other than these four cause no bridge call.
                switch (state) {
                    case PREPARED:
                        //buffering
                        client.tablet.flipmag.audioBufferingDidStart(sourceUrl);
                        break;
                    case STARTED:
                        //playing
                        client.tablet.flipmag.audioPlaybackDidStart(sourceUrl);
                        break;
                    case PAUSED:
                        //paused
                        client.tablet.flipmag.audioPlaybackDidPause(sourceUrl);
                        break;
                    case STOPPED:
                        //stopped
                        client.tablet.flipmag.audioPlaybackDidFinish(sourceUrl);
                        break;
                }
                break;
        }
    }
}
