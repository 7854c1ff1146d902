/*
 * Chat card for a shared audio item. bindItem shows the item's tag and image, and a tap anywhere
 * on the card toggles playback of that item through the shared FLAudioManager. While the view is
 * attached and holds an item, it is registered as an observer of the audio manager. It removes
 * itself on detach, and on each notification it posts a refresh of the play/pause icon. The icon
 * and the toggle both rely on isCurrentItemPlaying, so the icon always shows the state a click
 * will switch away from.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class FeedItemViewAudio extends RelativeLayout implements View.OnClickListener, flipboard.flipchat.ConversationFeedItemView, Observer {

    TopicTagView topicTag;

    FLImageView image;

    ImageView playButton;

    protected Section section;
    protected FeedItem feedItem;

    public FeedItemViewAudio(Context context) {
        super(context);
    }

    public FeedItemViewAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewAudio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public FeedItemViewAudio(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Injection must come before any bindItem call, because bindItem writes straight into
        // topicTag, image and playButton.
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached before any bind has no item to track, so it does not register here;
        // bindItem registers it later.
        if (feedItem != null) {
            FLAudioManager.instance.removeObserver(this);
            FLAudioManager.instance.addObserver(this);
            // The icon is refreshed on reattach because notifications sent while the view was
            // detached were not received.
            updatePlayButton();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops notifications to a view that is off screen; onAttachedToWindow registers it again
        // if it still holds an item.
        FLAudioManager.instance.removeObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;

        topicTag.setTopic(section, feedItem);
        image.setImage(feedItem.getImage());
        updatePlayButton();
        // Registers once per view; the observer is removed when the view detaches.
        FLAudioManager.instance.removeObserver(this);
        FLAudioManager.instance.addObserver(this);
    }

    private boolean isCurrentItemPlaying() {
        // Compares by reference, so it is true only when the manager's current item is this exact
        // FeedItem object. An equal item held in another object counts as not playing.
        return FLAudioManager.instance.isPlaying() && FLAudioManager.instance.getCurrentItem() == feedItem;
    }

    final void updatePlayButton() {
        if (isCurrentItemPlaying()) {
            playButton.setImageResource(R.drawable.chat_audio_pause);
        } else {
            playButton.setImageResource(R.drawable.chat_audio_play);
        }
    }

    @Override
    public void onClick(View v) {
        if (isCurrentItemPlaying()) {
            // Tapping the item that is playing pauses it. Otherwise this item is passed to play,
            // even if another item is playing.
            FLAudioManager.instance.pause("pauseFromConversation");
        } else {
            FLAudioManager.instance.play(feedItem, null, "playFromConversation");
        }
    }

    @Override
    public final void update(Object target, Object arg, Object data) {
        // All three arguments are ignored, so every notification causes a refresh. The refresh is
        // queued through FlipboardManager.post instead of running inside the callback.
        FlipboardManager.instance.post(new UpdatePlayButtonRunnable(this));
    }

    final void shareItem() {
        // Reached from the flip button's listener. The context must be a FlipboardActivity, or the
        // cast throws ClassCastException.
        SocialHelper.animateShareFlip((FlipboardActivity) getContext(), this, section, feedItem, UsageEvent.SocialActionNavFrom.conversation);
    }

    /**
     * Holds the view so the posted refresh reads the playback state when it runs, not when the
     * notification fired.
     */
    static class UpdatePlayButtonRunnable implements Runnable {
        final FeedItemViewAudio audioView;

        UpdatePlayButtonRunnable(FeedItemViewAudio audioView) {
            this.audioView = audioView;
        }

        @Override
        public void run() {
            this.audioView.updatePlayButton();
        }
    }
}
