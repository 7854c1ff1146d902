/*
 * Checks that playing a video item opens VideoActivity, which loads the item's source URL into a
 * VideoView and starts it once the video is prepared. findVideoView walks the view tree depth
 * first and returns the first VideoView in child order, or null if there is none.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import flipboard.model.FeedItem;
import flipboard.testing.AppTest;
import flipboard.util.VideoUtil;

public class VideoActivityTest extends AppTest {

    static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideoView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoItemPlaysInTheVideoScreen() {
        FeedItem item = new FeedItem("video");
        item.id = "vid-1";
        item.sourceURL = "https://video.example.com/clips/ridge.mp4";
        Application app = RuntimeEnvironment.getApplication();
        VideoUtil.playVideo(app, item, "flipboard/topic%2Fscience", true);
        // The video was started from the application context, so the intent is read from the
        // application's shadow.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView video = findVideoView(activity.getWindow().getDecorView());
        assertEquals(item.sourceURL, Shadows.shadowOf(video).getVideoURIString());
        // Robolectric does not prepare media itself, so the prepared callback is fired by hand;
        // isPlaying then shows that the activity's listener started playback.
        Shadows.shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }
}
