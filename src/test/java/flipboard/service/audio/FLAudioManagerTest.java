/*
 * Checks audio playback through FLAudioManager using Robolectric's media player shadow.
 * bindableService() makes MediaPlayerService bindable, so the manager's bind request connects to a
 * real service instance. Every audio URL gets registered media info before it plays, so the shadow
 * player can prepare it. One test plays a bare item straight through the manager. The other serves
 * a section of two audio episodes, collects its AudioView cards and taps their play overlays in
 * turn.
 */
package flipboard.service.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.SectionTabletActivity;
import flipboard.gui.section.item.AudioView;
import flipboard.model.FeedItem;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.testing.Social;

public class FLAudioManagerTest extends AppTest {

    /** Android binds the service when the audio manager asks for it. */
    private static void bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before its binder is taken.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // Robolectric hands this binder to whoever binds to that component, so no real service
        // start is needed.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(new Intent(app, MediaPlayerService.class)));
    }

    @Test
    public void anAudioItemPlaysThroughTheMediaPlayerService() {
        bindableService();
        FeedItem item = new FeedItem("audio");
        item.id = "aud-1";
        item.sourceURL = "https://audio.example.com/episodes/ridge.mp3";
        // MediaInfo(60000, 0) is a duration of 60000 ms with no preparation delay, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.sourceURL), new ShadowMediaPlayer.MediaInfo(60000, 0));

        FLAudioManager audio = FLAudioManager.instance;
        audio.play(item, null, "playFromTimeline");
        // Runs queued main-thread work, such as the service connection callback and the player's
        // prepared callback.
        idle();
        assertTrue(audio.isPlaying());
        assertEquals(item, audio.getCurrentItem());
        audio.pause("test");
        assertTrue(audio.isPaused());
    }

    /** Two audio cards: after the second card's item has taken over, the first card's play button plays its own item again. */
    @Test
    public void anAudioCardPlaysAgainAfterAnotherItemTookOver() throws Exception {
        // Building the string calls episode() twice, which also registers both URLs on the media
        // shadow. The server then restarts with this section added.
        serveWithSections("{remoteid: 'flipboard/topic%2Fpodcasts', title: 'Podcasts', items: [" + episode("ridge") + ", " + episode("delta") + "]}");
        bindableService();
        SectionTabletActivity activity = Social.openSection("flipboard/topic%2Fpodcasts");
        List<AudioView> cards = new ArrayList<>();
        Accounts.waitFor(() -> {
            // Cleared before each walk, so repeated tries never collect the same card twice; the
            // condition holds only at exactly two cards.
            cards.clear();
            return activity.sectionFragment.flipViews != null && cards(activity.sectionFragment.flipViews, cards).size() == 2;
        });
        FLAudioManager audio = FLAudioManager.instance;

        cards.get(0).playOverlay.performClick();
        // Playback starts asynchronously, so the test waits until it is both playing and on this
        // card's item.
        Accounts.waitFor(() -> audio.isPlaying() && cards.get(0).getItem().equals(audio.getCurrentItem()));
        cards.get(1).playOverlay.performClick();
        Accounts.waitFor(() -> audio.isPlaying() && cards.get(1).getItem().equals(audio.getCurrentItem()));
        // The third tap must switch back to the first card's own item, not resume the second one.
        cards.get(0).playOverlay.performClick();
        Accounts.waitFor(() -> audio.isPlaying() && cards.get(0).getItem().equals(audio.getCurrentItem()));
    }

    private static String episode(String name) {
        // For example, episode("ridge") registers .../ridge.mp3 and returns the item with id
        // 'ridge' and title 'ridge walk'.
        String url = "https://audio.example.com/episodes/" + name + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return "{type: 'audio', id: '" + name + "', title: '" + name + " walk', sourceURL: '" + url + "', duration: 60}";
    }

    /** Adds the audio cards under the view, in order, to the list. */
    private static List<AudioView> cards(View view, List<AudioView> cards) {
        // An AudioView is collected without walking its children. The depth-first order keeps
        // cards in view-tree order, which the test's indexes rely on.
        if (view instanceof AudioView) {
            cards.add((AudioView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cards(((ViewGroup) view).getChildAt(i), cards);
            }
        }
        return cards;
    }
}
