/*
 * Full-screen player that picks its view from the URI host. "h264" gets a VideoView with a media
 * controller; any other host gets a JavaScript-enabled WebView, stored in the inherited webView
 * field so the base class pauses, resumes and destroys it. On the VideoView path, onPause records
 * the playback position in startPosition and onSaveInstanceState stores it. onCreate reads it back
 * so that onPrepared can seek there after recreation.
 */
package flipboard.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import flipboard.app.R;
import flipboard.gui.FLToast;

/**
 * Plays a video full screen. The intent's "uri" extra is an flvideo URI: "flvideo://h264?url=U"
 * names a video file that plays in a VideoView, "flvideo://video?url=U" a video page that is
 * shown in a web view.
 */
public class VideoActivity extends WebViewActivity {
    private VideoView videoView;
    /** Position to continue from after the screen was recreated. */
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("uri");
        String url = uri != null ? uri.getQueryParameter("url") : null;
        // A missing uri extra and a URI without a url parameter both close the screen at once.
        if (url == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            startPosition = savedInstanceState.getInt("position");
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        // Any host other than "h264" takes the web page path.
        if ("h264".equals(uri.getHost())) {
            videoView = new VideoView(this);
            MediaController controller = new MediaController(this);
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Zero means start from the beginning, so a fresh start skips the seek.
                    if (startPosition > 0) {
                        videoView.seekTo(startPosition);
                    }
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The screen closes as soon as the video ends.
                    finish();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    FLToast.showError(VideoActivity.this, getString(R.string.generic_error_message));
                    finish();
                    // Returning true marks the error as handled, so the completion listener does
                    // not also run.
                    return true;
                }
            });
            root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // The URI is set last, after the listeners are in place; onPrepared then starts
            // playback.
            videoView.setVideoURI(Uri.parse(url));
        } else {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // Lets the page start its video without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // A plain WebViewClient keeps navigation inside this web view instead of handing links
            // to other apps.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.loadUrl(url);
        }
        setContentView(root);
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // Read before pausing, because this position is what onSaveInstanceState stores and
            // what onPrepared seeks to.
            startPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", startPosition);
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stopped before super.onDestroy; webView stays null on this path, so the base class
            // has nothing to destroy.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Videos may be watched in either orientation, also on phones.
     */
    @Override
    protected void updateOrientation() {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public String getScreenName() {
        return "video";
    }
}
