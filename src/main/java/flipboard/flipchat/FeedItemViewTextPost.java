/*
 * Shows a text-only feed item inside a conversation as a topic tag, a title and an excerpt. After
 * inflation the view binds its children and listens for taps on itself. bindItem must run before
 * any tap, because both click paths read the section and item it stores. A tap opens the item in
 * the detail screen under a temporary section built from it, and the flip button starts the share
 * animation.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class FeedItemViewTextPost extends RelativeLayout implements View.OnClickListener, ConversationFeedItemView {

    TopicTagView topicTag;

    FLTextView title;

    FLTextView excerpt;

    protected Section section;

    protected FeedItem feedItem;

    public FeedItemViewTextPost(Context context) {
        super(context);
    }

    public FeedItemViewTextPost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewTextPost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come after super.onFinishInflate, once the children exist; if bindItem ran
        // before this, it would hit null fields.
        ButterKnife.inject(this);
        setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewTextPost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;

        topicTag.setTopic(section, feedItem);
        title.setText(feedItem.title);
        excerpt.setText(feedItem.getStrippedExcerptText());
    }

    @Override
    public void onClick(View v) {
        // A section is wrapped around this single item and registered as temporary on the current
        // user, so the detail screen can resolve the id passed as "sid".
        Section dummySection = new Section(feedItem);
        FlipboardManager.instance.user.addTempSection(dummySection);
        Intent intent = new Intent(getContext(), DetailActivity.class);
        // The id list has one element, so the detail screen holds only this item, which is also
        // the one it shows first.
        intent.putExtra("extra_item_ids", new String[] { feedItem.id });
        intent.putExtra("extra_current_item", feedItem.id);
        //noinspection ConstantConditions
        intent.putExtra("sid", dummySection.tocSection.remoteid);
        getContext().startActivity(intent);
    }

    /**
     * Runs from the flip button's listener; the context must be a FlipboardActivity, or the cast
     * fails.
     */
    final void onFlipClicked() {
        SocialHelper.animateShareFlip(
                (FlipboardActivity) getContext(),
                this,
                section, feedItem, UsageEvent.SocialActionNavFrom.conversation);
    }

}
