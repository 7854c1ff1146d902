package flipboard.daydream;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.dreams.DreamService;
import android.view.View;

import flipboard.activities.FlipboardDreamSettings;
import flipboard.activities.FlipboardDreamSettings$UpdateType;
import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.toc.CoverPage;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.util.Callback;
import flipboard.util.Log;

import java.util.TimerTask;

/**
 * Implementation of {@link android.service.dreams.DreamService} to display Flipboard cover pages.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FlipboardDream extends DreamService {

    /**
     * Logger tagged "daydream"; nothing in this class writes to it.
     */
    public static Log log = Log.getLogger("daydream");

    /**
     * Current delay in milliseconds before the next feed fetch.
     */
    long refreshIntervalMs;

    /**
     * The scheduled task that refreshes the feed data.
     */
    TimerTask refreshTask;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Interactive mode lets the view_in_flipboard button receive taps instead of touches
        // ending the dream.
        setInteractive(true);

        // Inflate the content view
        final CoverPage page = (CoverPage) View.inflate(this, R.layout.daydream_cover_page_container, null);
        page.load();
        page.show(true, 0);
        this.setContentView(page);
        // Hide the flipping item image
        View touchFooter = findViewById(R.id.flipping_item_image);
        touchFooter.setVisibility(View.GONE);

        findViewById(R.id.view_in_flipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FlipboardDream.this, LaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FeedItem current = page.getCurrent();
                // The item and section extras are added only when an item with an id is showing;
                // otherwise the app opens with no target.
                if (current != null && current.id != null) {
                    intent.putExtra("item", current.id);
                    intent.putExtra("sid", page.getSection().tocSection.remoteid);
                }
                startActivity(intent);
                // The dream ends once the launch activity is started, handing the screen to the
                // app.
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        // The network may be paused while the app is in the background, so it is resumed before
        // any fetch can run.
        NetworkManager.instance.resumeNetwork();
        refreshTask = createRefreshTask();
        // refreshIntervalMs starts out at the configured minimum and doubles each time we refresh,
        // up to the configured maximum
        refreshIntervalMs = FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchInterval * 1000L;
        // The interval is reset to the minimum on every dream start, so backoff does not carry
        // over between sessions.
        FlipboardManager.instance.timer.schedule(refreshTask, refreshIntervalMs);
    }


    /**
     * Each run fetches only when the update setting allows it, then schedules its own successor,
     * so one refresh chain lives per dreaming session.
     */
    final TimerTask createRefreshTask() {
        return new TimerTask() {
            @Override
            public void run() {
                FlipboardDreamSettings$UpdateType updateType = FlipboardDreamSettings.getUpdateType();
                // WIFI_ONLY fetches only while on wifi; any other setting never fetches, but the
                // chain is still rescheduled.
                if (updateType == FlipboardDreamSettings$UpdateType.ALWAYS || (updateType == FlipboardDreamSettings$UpdateType.WIFI_ONLY && NetworkManager.instance.isConnectedWifi())) {
                    FlipboardManager.instance.user.coverStories.fetchUpdate(true, (Callback) null, (Bundle) null);
                }

                // A TimerTask can only be scheduled once, so create a new one
                refreshTask = createRefreshTask();

                // The successor is scheduled with the current interval before it is doubled, so
                // the first two runs share the same delay. With a 60 s minimum and a 600 s
                // maximum, the waits run 60, 60, 120, 240, 480, 600, 600 s.
                FlipboardManager.instance.timer.schedule(refreshTask, refreshIntervalMs);
                // The refresh interval is gradually backed off up to the maximum refresh interval
                refreshIntervalMs = Math.min(FlipboardManager.instance.getConfigSetting().DaydreamFeedFetchIntervalMax * 1000L, refreshIntervalMs * 2);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();

        // Keep the network running while the app is in the foreground
        if (!AppStateHelper.getInstance().isForeground()) {
            NetworkManager.instance.pauseNetwork();
        }
        // Cancels only the task in refreshTask; a run already in progress can still store and
        // schedule a fresh one after this.
        refreshTask.cancel();
    }
}
