/*
 * Plays an audio feed item through FLAudioManager, with MediaPlayerService bound by Robolectric.
 * It checks that the manager plays that exact item and reports paused after pause is called.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.model.FeedItem;
import flipboard.testing.AppTest;

public class FLAudioManagerTest extends AppTest {

    @Test
    public void anAudioItemPlaysThroughTheMediaPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        // Android binds the service when the audio manager asks for it
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Any bindService for this component now hands back this service's binder, so the manager
        // controls the instance built here.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent(app, MediaPlayerService.class)));
        FeedItem item = new FeedItem("audio");
        item.id = "aud-1";
        item.sourceURL = "https://audio.example.com/episodes/ridge.mp3";
        // ShadowMediaPlayer prepares only data sources registered with media info: here a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.sourceURL), new ShadowMediaPlayer.MediaInfo(60000, 0));

        FLAudioManager audio = FLAudioManager.instance;
        audio.play(item, null, "playFromTimeline");
        // Runs the main-thread work play queued, before isPlaying is checked.
        idle();
        assertTrue(audio.isPlaying());
        assertEquals(item, audio.getCurrentItem());
        audio.pause("test");
        assertTrue(audio.isPaused());
    }
}
