/*
 * Shows an audio feed item as a card with title, duration, subtitle, image, attribution, an action
 * bar and a play/pause overlay, with a blurred copy of the image as background. Child views are
 * bound in onFinishInflate, so setItem must come after inflation. While attached, the view
 * observes the audio manager; each update is moved to the UI thread by UpdateOverlayRunnable,
 * which redraws the overlay. audioState keeps this item's last known state and decides what a tap
 * on the overlay does: pause, stop or play. AudioStateRunnable applies a given state, showing a
 * lazily created busy spinner while buffering.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$47;
import flipboard.io.BitmapManager;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Observer;
import flipboard.util.ColorFilterUtil;
import flipboard.util.Log;
import flipboard.util.TimeUtil;

public class AudioView extends LinearLayout implements ItemView, Observer {
    /**
     * Shares the audio manager's log rather than having one of its own.
     */
    public static Log logger;
    public final FlipboardManager flipboardManager;
    public FLTextView titleView;
    public FLTextView durationView;
    public FLTextView subtitleView;
    public FLImageView imageView;
    public AttributionServiceInfo attributionService;
    public ItemActionBar itemActionBar;
    public ImageView playOverlay;
    public ViewGroup centerContainer;
    public FLBusyView busyView;
    public LinearLayout contentContainer;
    /**
     * False by default. When true, setItem attaches the tap listener to the overlay and onMeasure
     * keeps the parent's measured height.
     */
    public boolean clickEnabled;
    FeedItem feedItem;
    Section section;
    /**
     * Zero means not yet computed; onMeasure fills it once from the display height minus vertical
     * padding and reuses it afterwards.
     */
    public int availableHeight;
    /**
     * Every constructor starts this at NOT_PLAYING, so a fresh view treats a first tap as play.
     */
    FLAudioManager$AudioState audioState;
    /**
     * Null until onFinishInflate; the overlay click listener checks for that before acting.
     */
    FLAudioManager audioManager;

    static {
        logger = FLAudioManager.log;
    }

    public AudioView(Context context) {
        super(context);
        this.flipboardManager = FlipboardManager.instance;
        this.audioState = FLAudioManager$AudioState.NOT_PLAYING;
        this.clickEnabled = false;
    }

    public AudioView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.flipboardManager = FlipboardManager.instance;
        this.audioState = FLAudioManager$AudioState.NOT_PLAYING;
        this.clickEnabled = false;
    }

    public AudioView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.flipboardManager = FlipboardManager.instance;
        this.audioState = FLAudioManager$AudioState.NOT_PLAYING;
        this.clickEnabled = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the bound fields; setItem dereferences them, so it cannot run before this.
        ButterKnife.inject(this);
        this.audioManager = this.flipboardManager.getAudioManager();
    }

    @Override
    public final void setItem(Section section, FeedItem item) {
        int playing;
        this.section = section;
        this.feedItem = item;
        this.titleView.setText(item.title);
        this.getContext();
        // The duration is cut to an int first; any value that formats as "00:00" hides the
        // duration line (8 is GONE, 0 is VISIBLE).
        if(!TimeUtil.formatDuration((int) item.duration).toString().equals("00:00")) {
            this.getContext();
            this.durationView.setText(TimeUtil.formatDuration((int) item.duration));
            this.durationView.setVisibility(0);
        }
        else {
            this.durationView.setVisibility(8);
        }

        this.imageView.setImage(item.getImage());
        // When the image finishes loading, the listener starts a BlurTask that replaces this
        // view's background.
        this.imageView.setListener(new BlurBackgroundListener(this));
        String subtitle = ItemDisplayUtil.getSubtitleText(item);
        // A null subtitle hides the row instead of showing empty text.
        if(subtitle != null) {
            this.subtitleView.setText(subtitle);
            this.subtitleView.setVisibility(0);
        }
        else {
            this.subtitleView.setVisibility(8);
        }

        this.attributionService.bind(section, item);
        this.attributionService.setInverted(true);
        this.itemActionBar.setInverted(true);
        this.itemActionBar.setItem(section, item);
        FLAudioManager manager = this.flipboardManager.getAudioManager();
        // The pause icon shows only when the manager's current item is this item and it is
        // playing; audioState is left as it was here.
        if(item.equals(manager.getCurrentItem()) && manager.isPlaying()) {
            playing = 1;
        }
        else {
            playing = 0;
        }

        this.playOverlay.setImageResource(playing != 0 ? R.drawable.audio_overlay_pause : R.drawable.audio_overlay_play);
        // With clickEnabled false no listener is set here, so one attached by an earlier setItem
        // on the same view remains.
        if(this.clickEnabled) {
            this.playOverlay.setOnClickListener(new PlayOverlayClickListener(this));
        }
    }

    @Override
    public FeedItem getItem() {
        return this.feedItem;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so only views on screen receive audio
        // updates.
        this.flipboardManager.getAudioManager().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.flipboardManager.getAudioManager().removeObserver(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The context must be an Activity here, since it is cast for the display height.
        if(!this.clickEnabled) {
            if(this.availableHeight == 0) {
                Activity activity = (Activity)this.getContext();
                boolean tablet = FlipboardApplication.instance.isTabletMode;
                this.availableHeight = AndroidUtil.getDisplayHeight(activity) - this.getPaddingTop() - this.getPaddingBottom();
            }

            // Height is the sum of the three stacked parts. Example with availableHeight 1000: a
            // sum of 750 gives ratio 0.75 and becomes 1000; 600 gives 0.6 and stays 600; 1200
            // exceeds 1000 and stays 1200.
            int height = this.attributionService.getMeasuredHeight() + this.contentContainer.getMeasuredHeight() + this.itemActionBar.getMeasuredHeight();
            float ratio = (((float)height)) / (((float)this.availableHeight));
            // content that already fills most of the screen is stretched to the full available height
            if(height <= this.availableHeight && ((double)ratio) >= 0.7) {
                height = this.availableHeight;
            }

            this.setMeasuredDimension(this.getMeasuredWidth(), height);
        }
    }

    /**
     * Shows the play state of item when it is this view's item: the pause overlay while it plays
     * or buffers, the play overlay otherwise.
     */
    public final void updateAudioState(FeedItem item, FLAudioManager$AudioState state) {
        // Ignores calls before inflation, before setItem, or for any other item; both PLAYING and
        // BUFFERING show the pause icon.
        if (this.playOverlay != null && this.feedItem != null && this.feedItem.equals(item)) {
            this.audioState = state;
            this.playOverlay.setImageResource(state == FLAudioManager$AudioState.NOT_PLAYING ? R.drawable.audio_overlay_play : R.drawable.audio_overlay_pause);
        }
    }

    @Override
    public final void update(Object observable, Object event, Object data) {
        // The manager may notify from another thread, so the overlay work is posted to the UI
        // thread; event and data are not used.
        FLAudioManager manager = (FLAudioManager) observable;
        this.flipboardManager.runOnUiThread(new UpdateOverlayRunnable(this, manager));
    }

    /**
     * Once the audio item's picture has loaded, a blurred copy of it becomes the view's background.
     */
    static class BlurBackgroundListener implements FLImageView.Listener {
        final AudioView audioView;

        BlurBackgroundListener(AudioView audioView) {
            this.audioView = audioView;
        }

        @Override
        public void onImageLoaded(BitmapManager.Handle result) {
            // The blur only starts for a load that produced a bitmap; otherwise the background is
            // left as it is.
            if (result != null && result.getBitmap() != null) {
                new AudioView$BlurTask(audioView, (byte) 0).execute(result);
            }
        }
    }

    static class UpdateOverlayRunnable implements Runnable {
        final AudioView audioView;
        final FLAudioManager audioMgr;

        UpdateOverlayRunnable(AudioView v, FLAudioManager FLAudioMgr) {
            this.audioView = v;
            this.audioMgr = FLAudioMgr;
        }

        @Override
        public void run() {
            if(this.audioView.playOverlay != null) {
                // feedItem is dereferenced without a check, so this runs correctly only after
                // setItem has set an item. Playing means this item is current and the manager
                // reports playing.
                int playing = !this.audioView.feedItem.equals(this.audioMgr.getCurrentItem()) || !this.audioMgr.isPlaying() ? 0 : 1;
                ImageView overlay = this.audioView.playOverlay;
                int resId = playing != 0 ? R.drawable.audio_overlay_pause : R.drawable.audio_overlay_play;
                overlay.setImageResource(resId);
                // The state follows the overlay: a stop, or another item playing, ends this item's
                // playing state, so the next tap plays it again. A buffering state stays.
                if(playing != 0) {
                    this.audioView.audioState = FLAudioManager$AudioState.PLAYING;
                } else if(this.audioView.audioState == FLAudioManager$AudioState.PLAYING) {
                    this.audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
                }
            }
        }
    }

    static class PlayOverlayClickListener implements View.OnClickListener {
        final AudioView audioView;

        PlayOverlayClickListener(AudioView view) {
            this.audioView = view;
        }

        @Override
        public void onClick(View clicked) {
            if(audioView.audioManager != null) {
                // PLAYING pauses, BUFFERING stops, and any other state plays this item within its
                // section; the strings are reasons passed to the manager.
                switch(audioView.audioState) {
                    case PLAYING: {
                        audioView.audioManager.pause("pauseFromTimeline");
                        break;
                    }
                    case BUFFERING: {
                        audioView.audioManager.stop("bufferingFromTimeline");
                        break;
                    }
                    default: {
                        audioView.audioManager.play(audioView.feedItem, audioView.section, "playFromTimeline");
                        break;
                    }
                }

                // On the tablet section screen, the fragment gets an audio observer only when it
                // has none, which avoids a second registration on repeated taps, and then its
                // scrubber is refreshed.
                if(this.audioView.getContext() instanceof SectionTabletActivity) {
                    SectionTabletActivity activity = (SectionTabletActivity)this.audioView.getContext();
                    if(activity.sectionFragment != null) {
                        SectionFragment fragment = activity.sectionFragment;
                        if(fragment.audioManager != null && fragment.audioObserver == null) {
                            fragment.audioManager.addObserver(fragment.audioObserver = new SectionFragment$47(fragment));
                        }
                        activity.sectionFragment.refreshScrubber();
                    }
                }
            }
        }
    }

    static class AudioStateRunnable implements Runnable {
        final AudioView audioView;
        final FeedItem feedItem;
        final FLAudioManager$AudioState audioState;

        public AudioStateRunnable(AudioView view, FeedItem item, FLAudioManager$AudioState state) {
            audioView = view;feedItem = item;audioState = state;
        }

        @Override
        public void run() {
            // The item counts as this view's only when its id matches; a null item, a null id or
            // another id resets the view to not playing and hides the spinner. audioView.feedItem
            // must be set, since its id is read.
            if(feedItem == null || feedItem.id == null || !feedItem.id.equals(audioView.feedItem.id)) {
                // The play icon is reset only when the state was not already NOT_PLAYING.
                if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING) {
                    audioView.playOverlay.setImageResource(R.drawable.audio_overlay_play);
                }

                if(audioView.busyView != null) {
                    audioView.busyView.setVisibility(4);
                }

                audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
                return;
            }

            switch(audioState) {
                case BUFFERING:
                    // The spinner is built once, tinted white (-1 is 0xFFFFFFFF), sized from a
                    // dimension resource and centred (gravity 17 is CENTER) in the center
                    // container; later states hide it as INVISIBLE (4) instead of removing it, so
                    // it is reused.
                    if(audioView.busyView == null) {
                        audioView.busyView = new FLBusyView(audioView.getContext());
                        audioView.busyView.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(-1));
                        int size = audioView.getResources().getDimensionPixelSize(R.dimen.audio_busy_size);
                        audioView.centerContainer.addView(audioView.busyView, new FrameLayout.LayoutParams(size, size, 17));
                    }

                    audioView.busyView.setVisibility(0);
                    audioView.playOverlay.setImageResource(R.drawable.audio_overlay_buffering);
                    audioView.audioState = FLAudioManager$AudioState.BUFFERING;
                    break;
                case NOT_PLAYING:
                    // As in the mismatch case, the icon changes only when leaving a playing or
                    // buffering state.
                    if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING) {
                        audioView.playOverlay.setImageResource(R.drawable.audio_overlay_play);
                    }

                    if(audioView.busyView != null) {
                        audioView.busyView.setVisibility(4);
                    }

                    audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
                    break;
                case PLAYING:
                    if(audioView.busyView != null) {
                        audioView.busyView.setVisibility(4);
                    }

                    // The spinner is hidden before the pause icon replaces the buffering one.
                    audioView.playOverlay.setImageResource(R.drawable.audio_overlay_pause);
                    audioView.audioState = FLAudioManager$AudioState.PLAYING;
                    break;
            }
        }
    }
}
