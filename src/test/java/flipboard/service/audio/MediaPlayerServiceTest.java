/*
 * Starts MediaPlayerService directly and plays a URL on the local server until the player is
 * STARTED. It then shows a media notification, clicks the play/pause button in its inflated
 * content view and hands the intent that click started back to the service. Finally it checks the
 * player is PAUSED.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import flipboard.app.R;
import flipboard.notifications.MediaPlayerNotification;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;

public class MediaPlayerServiceTest extends AppTest {

    @Test
    public void pauseButtonOfTheMediaNotificationPausesPlayback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = server.getBaseUrl() + "/audio/episode-1.mp3";
        // Without this media info the shadow player has nothing to prepare for the URL, and the
        // state never reaches STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MediaPlayerService> controller = Robolectric.buildService(MediaPlayerService.class).create();
        MediaPlayerService service = controller.get();
        service.play(url, "Episode 1", "Host");
        Accounts.waitFor(() -> service.getPlayerState() == FLMediaPlayer$PlayerState.STARTED);
        assertEquals(FLMediaPlayer$PlayerState.STARTED, service.getPlayerState());

        new MediaPlayerNotification(false, new Song(url, "Episode 1", "Host", null, null), true).show(context);
        // The notification is read back from the shadow notification manager, so the test checks
        // what was actually posted.
        Notification notification = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        // RemoteViews.apply inflates the content view into real views, so its button can be found
        // and clicked.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        view.findViewById(R.id.play_pause_button).performClick();
        // Robolectric records the service start that the click makes without running it, so the
        // intent is fetched and delivered to onStartCommand by hand.
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        controller.withIntent(sent).startCommand(0, 2);
        assertEquals(FLMediaPlayer$PlayerState.PAUSED, service.getPlayerState());
    }
}
