/*
 * Shows a video feed item in a conversation as a topic tag over the item's image. After inflation
 * it binds its children and handles taps on itself. bindItem stores the section and item that the
 * tap and flip handlers read later, so it must be called first. A tap plays the video under a
 * temporary section built from the item, and the flip button runs the share animation.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

public class FeedItemViewVideo extends RelativeLayout implements View.OnClickListener, ConversationFeedItemView {
    TopicTagView topicTag;

    FLImageView image;

    protected Section section;

    protected FeedItem feedItem;

    public FeedItemViewVideo(Context context) {
        super(context);
    }

    public FeedItemViewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewVideo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;
        topicTag.setTopic(section, feedItem);
        image.setImage(feedItem.getImage());
    }

    @Override
    public void onClick(View v) {
        // The temporary section is added to the user before playback so that its remote id can be
        // handed to the player. The context must be an Activity for the cast to succeed.
        Section dummySection = new Section(feedItem);
        FlipboardManager.instance.user.addTempSection(dummySection);
        //noinspection ConstantConditions
        VideoUtil.playVideo((Activity) getContext(), feedItem, dummySection.tocSection.remoteid, true);
    }

    /**
     * Uses the same share-flip path as the text post, marked as coming from a conversation; the
     * context must be a FlipboardActivity.
     */
    final void onFlipClicked() {
        SocialHelper.animateShareFlip(
                (FlipboardActivity) getContext(),
                this,
                section, feedItem, UsageEvent.SocialActionNavFrom.conversation);
    }
}
