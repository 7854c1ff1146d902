/*
 * A single app-wide front for audio playback. play and playUrl bind MediaPlayerService on first
 * use and park the request in pendingAction until onServiceConnected runs it. The service calls
 * back onSongChanged, onPlayerStateChanged and onPlayerError, which become AudioMessage
 * notifications, and the player states also drive an active flag. The status getters read straight
 * from the bound service and fall back to idle, null or zero while it is unbound.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Observable;
import flipboard.util.Log;

/**
 * Plays audio items through MediaPlayerService (bound while the manager lives) and tells its
 * observers about songs, player states and errors.
 */
public class FLAudioManager extends Observable<FLAudioManager, FLAudioManager$AudioMessage, Object> {
    public static final Log log = Log.getLogger("audio");
    /**
     * Set by the constructor, so a later construction replaces it. MediaPlayerService reads it to
     * report back and skips reporting while it is null.
     */
    public static FLAudioManager instance;

    final Context context;
    /** The bound service, null until it is connected. */
    public MediaPlayerService mediaPlayerService;
    /** What to do once the service is connected. */
    private Runnable pendingAction;
    /**
     * Changed only through setActive, so observers hear each change exactly once.
     */
    private boolean active;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mediaPlayerService = ((MediaPlayerService.LocalBinder) binder).getService();
            // Only the latest request made before the connection runs, because withService
            // overwrote any earlier ones.
            Runnable action = pendingAction;
            pendingAction = null;
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaPlayerService = null;
            // Clearing binding lets the next withService call bind again.
            binding = false;
            setActive(false);
            notifyObservers(FLAudioManager$AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
        }
    };

    /**
     * True from the bindService call until disconnection, so repeated requests made while
     * connecting bind only once.
     */
    private boolean binding;

    /**
     * The service is bound when something is first played.
     */
    public FLAudioManager(Context context) {
        instance = this;
        this.context = context.getApplicationContext();
    }

    public final boolean isServiceBound() {
        return mediaPlayerService != null;
    }

    /**
     * Runs the action at once when the service is bound. Otherwise it stores the action, replacing
     * any pending one, and starts binding if that hasn't started yet. Example: play A and then
     * play B before the connection is made, and only B is played.
     */
    private void withService(Runnable action) {
        if (mediaPlayerService != null) {
            action.run();
        } else {
            pendingAction = action;
            if (!binding) {
                binding = true;
                context.bindService(new Intent(context, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private FLMediaPlayer$PlayerState getPlayerState() {
        return mediaPlayerService == null ? FLMediaPlayer$PlayerState.IDLE : mediaPlayerService.getPlayerState();
    }

    public final FeedItem getCurrentItem() {
        return mediaPlayerService == null ? null : mediaPlayerService.currentItem;
    }

    public final boolean isPlaying() {
        return getPlayerState() == FLMediaPlayer$PlayerState.STARTED;
    }

    public final boolean isPaused() {
        return getPlayerState() == FLMediaPlayer$PlayerState.PAUSED;
    }

    public final boolean isBuffering() {
        FLMediaPlayer$PlayerState state = getPlayerState();
        // A player that is preparing, or prepared but not yet started, counts as buffering.
        return state == FLMediaPlayer$PlayerState.PREPARING || state == FLMediaPlayer$PlayerState.PREPARED;
    }

    /**
     * True from the start of playback until it is stopped (paused audio is still active).
     */
    public final boolean isActive() {
        return active;
    }

    /** Position in the current item, in milliseconds. */
    public final int getCurrentPosition() {
        return mediaPlayerService == null ? 0 : mediaPlayerService.getCurrentPosition();
    }

    /**
     * Plays an item (with the section's other audio items as the playlist).
     *
     * @param from where the request came from, for the log
     */
    public final void play(final FeedItem item, final Section section, String from) {
        log.warn("play %s (%s)", item.sourceURL, from);
        withService(new Runnable() {
            @Override
            public void run() {
                mediaPlayerService.play(item, section);
            }
        });
    }

    public final void playUrl(final String url, final String title, final String artist, String from) {
        log.warn("play url %s (%s)", url, from);
        withService(new Runnable() {
            @Override
            public void run() {
                mediaPlayerService.play(url, title, artist);
            }
        });
    }

    public final void pause(String from) {
        if (mediaPlayerService != null) {
            mediaPlayerService.pause();
        }
    }

    /**
     * While unbound nothing is playing, so the service is not bound just to stop it. from is not
     * used.
     */
    public final void stop(String from) {
        if (mediaPlayerService != null) {
            mediaPlayerService.stop();
        }
    }

    private void setActive(boolean active) {
        // Notifies only on a change, so repeated PREPARING, PREPARED and STARTED states send
        // AUDIO_BECAME_ACTIVE once.
        if (this.active != active) {
            this.active = active;
            notifyObservers(active ? FLAudioManager$AudioMessage.AUDIO_BECAME_ACTIVE : FLAudioManager$AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }

    final void onSongChanged(FeedItem item) {
        notifyObservers(FLAudioManager$AudioMessage.SONG_CHANGED, item);
    }

    final void onPlayerStateChanged(FLMediaPlayer$PlayerState state) {
        // PREPARING, PREPARED and STARTED make audio active, and STOPPED and ERROR make it
        // inactive. PAUSED, COMPLETED and IDLE leave the flag as it was, so pausing keeps audio
        // active.
        switch (state) {
            case PREPARING:
            case PREPARED:
            case STARTED:
                setActive(true);
                break;
            case STOPPED:
            case ERROR:
                setActive(false);
                break;
            default:
                break;
        }
        // The state message goes out after any change to active, so observers see
        // AUDIO_BECAME_ACTIVE before the PREPARING state.
        notifyObservers(FLAudioManager$AudioMessage.PLAYERSTATE_CHANGED, state);
    }

    final void onPlayerError() {
        notifyObservers(FLAudioManager$AudioMessage.PLAYER_ERROR, null);
    }
}
