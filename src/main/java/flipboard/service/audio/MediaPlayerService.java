/*
 * Owns one MediaPlayer at a time, plus a playlist and an index into it. play builds the playlist,
 * start releases any old player and prepares a new one asynchronously, and onPrepared starts it.
 * Every state change goes through setState, which reports to FLAudioManager.instance, and
 * starting, pausing or resuming refreshes the notification in the background. When an item
 * completes, playback moves along the playlist or stops; errors release the player and are
 * reported. FLAudioManager binds to the service, while notification buttons reach it through
 * onStartCommand.
 */
package flipboard.service.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import flipboard.activities.AudioPlayerActivity;
import flipboard.model.FeedItem;
import flipboard.notifications.FLNotification;
import flipboard.notifications.MediaPlayerNotification;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays audio items in the background with a MediaPlayer and shows the player notification,
 * whose buttons come back here as "audio_action" extras (1001 pause, 1002 next, 1003 previous,
 * 1004 play, 1005 show the player, 1006 dismiss).
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final Log log = Log.getLogger("audio");

    public static final int ACTION_PAUSE = 1001;
    public static final int ACTION_NEXT = 1002;
    public static final int ACTION_PREVIOUS = 1003;
    public static final int ACTION_PLAY = 1004;
    public static final int ACTION_SHOW = 1005;
    public static final int ACTION_DISMISS = 1006;

    /** The item being played. */
    public FeedItem currentItem;
    private List<FeedItem> playlist = Collections.emptyList();
    private int playlistIndex;
    private MediaPlayer player;
    /**
     * Starts as IDLE and is assigned only in setState, so the manager hears every change.
     */
    private FLMediaPlayer$PlayerState state = FLMediaPlayer$PlayerState.IDLE;
    private final IBinder binder = new LocalBinder();

    /**
     * Gives FLAudioManager the service itself.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra reads as 0, which falls to default and is ignored.
            switch (intent.getIntExtra("audio_action", 0)) {
                case ACTION_PAUSE:
                    pause();
                    break;
                case ACTION_PLAY:
                    resume();
                    break;
                case ACTION_NEXT:
                    skip(1);
                    break;
                case ACTION_PREVIOUS:
                    skip(-1);
                    break;
                case ACTION_SHOW:
                    Intent show = new Intent(this, AudioPlayerActivity.class);
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                    show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(show);
                    break;
                case ACTION_DISMISS:
                    stop();
                    break;
                default:
                    break;
            }
        }
        // If the process is killed, the system does not recreate the service to replay these
        // commands.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public final FLMediaPlayer$PlayerState getPlayerState() {
        return state;
    }

    public final int getCurrentPosition() {
        // Only a started or paused player is asked for its position. Every other state, and having
        // no player, gives 0.
        return player != null && (state == FLMediaPlayer$PlayerState.STARTED || state == FLMediaPlayer$PlayerState.PAUSED) ? player.getCurrentPosition() : 0;
    }

    /**
     * Plays an item: its inline audio items when it has some, else the audio items of the section
     * starting at this one, else the item alone.
     */
    public final void play(FeedItem item, Section section) {
        List<FeedItem> list = new ArrayList<>();
        int index = 0;
        // Inline items win: the playlist is all of them and playback starts at their first one,
        // not at item.
        if (item.inlineItems != null && !item.inlineItems.isEmpty()) {
            list.addAll(item.inlineItems);
        } else {
            if (section != null && section.items != null) {
                for (FeedItem sectionItem : section.items) {
                    // Only audio items with a source URL join the playlist, kept in section order.
                    if ("audio".equals(sectionItem.type) && sectionItem.sourceURL != null) {
                        list.add(sectionItem);
                    }
                }
            }
            // Example: section items are [article, audio A, audio B], and playing B gives playlist
            // [A, B] with index 1, so next does nothing and previous plays A.
            index = list.indexOf(item);
            // When item was filtered out or is not in the section, it plays alone.
            if (index < 0) {
                list = new ArrayList<>();
                list.add(item);
                index = 0;
            }
        }
        playlist = list;
        playlistIndex = index;
        // An empty inlineItems list goes to the else branch, so the list here is never empty and
        // get(index) is in range.
        start(playlist.get(index));
    }

    /**
     * Plays a plain audio url.
     */
    public final void play(String url, String title, String artist) {
        // A FeedItem is built for the url so that currentItem, SONG_CHANGED and the notification
        // work the same as for feed items.
        FeedItem item = new FeedItem();
        item.type = "audio";
        item.sourceURL = url;
        item.title = title;
        item.authorDisplayName = artist;
        playlist = Collections.singletonList(item);
        playlistIndex = 0;
        start(item);
    }

    private void start(FeedItem item) {
        // Releasing first keeps at most one MediaPlayer alive.
        releasePlayer();
        currentItem = item;
        FLAudioManager manager = FLAudioManager.instance;
        if (manager != null) {
            // SONG_CHANGED is sent before preparation, so observers learn of the new item even if
            // it then fails.
            manager.onSongChanged(item);
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(item.sourceURL);
            setState(FLMediaPlayer$PlayerState.PREPARING);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            log.warn("cannot play %s: %s", item.sourceURL, e);
            setState(FLMediaPlayer$PlayerState.ERROR);
            if (manager != null) {
                manager.onPlayerError();
            }
        }
        showNotification(true);
    }

    public final void resume() {
        // A paused or prepared player is started in place.
        if (player != null && (state == FLMediaPlayer$PlayerState.PAUSED || state == FLMediaPlayer$PlayerState.PREPARED)) {
            player.start();
            setState(FLMediaPlayer$PlayerState.STARTED);
            showNotification(false);
        } else if (player == null && currentItem != null) {
            start(currentItem);
        }
    }

    public final void pause() {
        // Pausing works only while STARTED. A request during PREPARING is ignored, so playback
        // still begins once preparation ends.
        if (player != null && state == FLMediaPlayer$PlayerState.STARTED) {
            player.pause();
            setState(FLMediaPlayer$PlayerState.PAUSED);
            showNotification(false);
        }
    }

    public final void stop() {
        if (player != null) {
            // MediaPlayer.stop is called only from the started or paused states; in any other
            // state the player is simply released.
            if (state == FLMediaPlayer$PlayerState.STARTED || state == FLMediaPlayer$PlayerState.PAUSED) {
                player.stop();
            }
            releasePlayer();
            // STOPPED is set even after COMPLETED, so the manager marks audio inactive at the end
            // of a playlist.
            setState(FLMediaPlayer$PlayerState.STOPPED);
        }
        FLNotification.cancel2(this, 3);
        // stopSelf ends the started state. While FLAudioManager stays bound, the service keeps
        // running.
        stopSelf();
    }

    private void skip(int delta) {
        int index = playlistIndex + delta;
        if (index >= 0 && index < playlist.size()) {
            playlistIndex = index;
            start(playlist.get(index));
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(FLMediaPlayer$PlayerState newState) {
        if (state != newState) {
            state = newState;
            FLAudioManager manager = FLAudioManager.instance;
            if (manager != null) {
                manager.onPlayerStateChanged(newState);
            }
        }
    }

    private void showNotification(boolean showTicker) {
        if (currentItem != null) {
            // PREPARING counts as playing, so the notification shows the playing state while the
            // stream loads.
            boolean playing = state == FLMediaPlayer$PlayerState.STARTED || state == FLMediaPlayer$PlayerState.PREPARING;
            final MediaPlayerNotification notification = new MediaPlayerNotification(showTicker, Song.fromItem(currentItem), playing);
            // building it waits for the artwork download, so it is done off the main thread
            FlipboardManager.instance.runInBackground("MediaPlayerService:notification", new Runnable() {
                @Override
                public void run() {
                    notification.show(MediaPlayerService.this);
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Passes through PREPARED so that observers see buffering before STARTED.
        setState(FLMediaPlayer$PlayerState.PREPARED);
        mp.start();
        setState(FLMediaPlayer$PlayerState.STARTED);
        showNotification(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(FLMediaPlayer$PlayerState.COMPLETED);
        // Example: at index 1 of a 3-item playlist, playback continues with index 2. On the last
        // item it stops and the service ends its started state.
        if (playlistIndex + 1 < playlist.size()) {
            skip(1);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        log.warn("player error %d/%d", what, extra);
        releasePlayer();
        setState(FLMediaPlayer$PlayerState.ERROR);
        FLAudioManager manager = FLAudioManager.instance;
        if (manager != null) {
            manager.onPlayerError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
