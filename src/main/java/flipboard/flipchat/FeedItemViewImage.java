/*
 * Chat card for a shared image item. bindItem stores the section and item and shows the topic tag
 * and image. A tap on the card opens the item in DetailActivity, and the flip button shares it.
 * Opening builds a temporary section from the item, registers it on the current user and passes
 * its remote id as the sid extra.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class FeedItemViewImage extends RelativeLayout implements View.OnClickListener, flipboard.flipchat.ConversationFeedItemView {

    TopicTagView topicTag;

    FLImageView image;

    protected Section section;
    protected FeedItem feedItem;

    public FeedItemViewImage(Context context) {
        super(context);
    }

    public FeedItemViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public FeedItemViewImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are injected before any bindItem, which writes straight into topicTag and image.
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;

        topicTag.setTopic(section, feedItem);
        // The item image is set on every bind, replacing whatever the recycled view showed before.
        image.setImage(feedItem.getImage());
    }

    @Override
    public void onClick(View view) {
        // Uses feedItem, so it assumes bindItem has run. Each tap builds and registers a new
        // temporary section.
        Section tempSection = new Section(feedItem);
        FlipboardManager.instance.user.addTempSection(tempSection);

        Intent intent = new Intent(getContext(), DetailActivity.class);
        // Only this item is passed. An item with id X goes out as the one-element list [X] and as
        // current item X.
        intent.putExtra("extra_item_ids", new String[]{feedItem.id});
        intent.putExtra("extra_current_item", feedItem.id);
        // Unlike the image-post card, this card also passes the largest available image URL.
        intent.putExtra("detail_image_url", feedItem.getImage().getLargestAvailableUrl());
        intent.putExtra("sid", tempSection.tocSection.remoteid);
        getContext().startActivity(intent);
    }

    final void shareItem() {
        // Called by the flip button's listener. getContext must be a FlipboardActivity, or the
        // cast throws ClassCastException.
        SocialHelper.animateShareFlip((FlipboardActivity) getContext(), this, section, feedItem, UsageEvent.SocialActionNavFrom.conversation);
    }
}
