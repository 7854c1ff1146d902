/*
 * Listens for audio messages, turns each one into an audio state, and passes that state with the
 * audio manager's current item to each section page in the fragment's flip views. A song change
 * means buffering. For a player state change, started means playing, prepared means buffering, and
 * any other state means not playing. A player error shows a toast only while the hosting activity
 * is resumed. The two activity messages set the volume control stream and post follow-up runnables
 * to the main thread.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.service.audio.FLMediaPlayer$PlayerState;
import flipboard.toolbox.Observer;

import java.util.Iterator;

public class SectionFragment$47 implements Observer {
    final SectionFragment fragment;

    public SectionFragment$47(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void update(Object sender, Object message, Object arg) {
        FLAudioManager$AudioMessage audioMessage = (FLAudioManager$AudioMessage) message;
        Context context = this.fragment.getActivity();
        // Starts as not playing, so the unavailable-service message, the inactive message and any
        // message not listed below all reach the pages as not playing.
        FLAudioManager$AudioState state = FLAudioManager$AudioState.NOT_PLAYING;
        switch (audioMessage) {
            case SONG_CHANGED:
                state = FLAudioManager$AudioState.BUFFERING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                state = FLAudioManager$AudioState.NOT_PLAYING;
                break;
            case PLAYERSTATE_CHANGED:
                // The arg carries a player state only for this message, and no other case reads
                // it.
                FLMediaPlayer$PlayerState playerState = (FLMediaPlayer$PlayerState) arg;

                switch (playerState) {
                    case STARTED:
                        state = FLAudioManager$AudioState.PLAYING;
                        break;
                    case PREPARED:
                        state = FLAudioManager$AudioState.BUFFERING;
                        break;
                    default:
                        state = FLAudioManager$AudioState.NOT_PLAYING;
                }
                break;
            case PLAYER_ERROR:
                // With no activity, or a paused one, no toast is shown, but the state still falls
                // back to not playing.
                if (context instanceof FlipboardActivity) {
                    FlipboardActivity activity;
                    if ((activity = (FlipboardActivity) context).resumed) {
                        // Without a network the toast gets the network-specific message; otherwise
                        // it gets the generic play error.
                        if (!NetworkManager.instance.isNetworkAvailable()) {
                            FLToast.showError(activity, context.getString(R.string.audio_no_network_error));
                        } else {
                            FLToast.showError(activity, context.getString(R.string.audio_play_error));
                        }
                    }
                }
                state = FLAudioManager$AudioState.NOT_PLAYING;
                break;
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(Integer.MIN_VALUE);
                fragment.flipboardManager.postToMainThread(new SectionFragment$47$2(this));
                break;
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(3);
                // Buffering is reported only when the manager is both active and buffering;
                // otherwise the pages receive not playing.
                if (fragment.audioManager.isActive() && fragment.audioManager.isBuffering()) {
                    state = FLAudioManager$AudioState.BUFFERING;
                }
                fragment.flipboardManager.postToMainThread(new SectionFragment$47$1(this));
        }

        // Pages are updated after every message, including those that only changed the volume
        // stream. Containers without a child page are skipped.
        if (fragment.flipViews != null) {
            Iterator iterator = fragment.flipViews.getFlippableViews().iterator();
            while (iterator.hasNext()) {
                FlippingContainer flippingContainer;
                SectionPage page;
                if ((page = (SectionPage) (flippingContainer = (FlippingContainer) iterator.next()).getChild()) != null) {
                    page.updateAudioState(state, fragment.audioManager.getCurrentItem());
                }
            }
        }
    }
}
