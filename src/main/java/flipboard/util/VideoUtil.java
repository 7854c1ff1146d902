/*
 * Builds and starts the intent that plays a video. A feed item goes to the YouTube player only
 * when its service is youtube and YouTube is installed, and the player gets the URL's v query
 * parameter as the video id. Every other item, and every ad video, goes to the video screen with a
 * flvideo URI from videoUri. Item launches also carry the item id, the section id and the inverse
 * of fromFeed.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.VideoActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.model.Ad$VideoInfo;
import flipboard.model.FeedItem;

/**
 * Plays videos: YouTube videos in the YouTube player when it is available, everything else in the
 * app's video screen ("flvideo://" URIs; "h264" for MP4 files, "video" for pages).
 */
public class VideoUtil {

    /**
     * @param fromFeed true when the video is opened from a feed, false from inside an item
     */
    public static void playVideo(Context context, FeedItem item, String sectionId, boolean fromFeed) {
        // The video site URL wins; the source URL is only the fallback.
        String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
        Intent intent;
        if ("youtube".equals(item.videoService) && YouTubeHelper.isAvailable()) {
            intent = new Intent(context, YouTubePlayerActivity.class);
            intent.putExtra("youtube_video_id", Uri.parse(url).getQueryParameter("v"));
        } else {
            intent = new Intent(context, VideoActivity.class);
            intent.putExtra("uri", videoUri(url));
        }
        intent.putExtra("extra_current_item", item.getIdString());
        intent.putExtra("sid", sectionId);
        intent.putExtra("fromInsideitem", !fromFeed);
        context.startActivity(intent);
    }

    /** Plays an ad's video. */
    public static void playVideo(Context context, Ad$VideoInfo videoInfo) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("uri", videoUri(videoInfo.url));
        context.startActivity(intent);
    }

    static Uri videoUri(String url) {
        boolean isH264 = url.endsWith(".mp4") || url.contains("html5");
        return Uri.parse("flvideo://" + (isH264 ? "h264" : "video") + "?url=" + url);
    }
}
