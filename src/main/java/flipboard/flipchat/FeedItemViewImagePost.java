/*
 * Chat card for a shared image post with a title. bindItem stores the section and item, shows the
 * tag, title and image, and shows a gradient overlay only when there is a title. A tap opens the
 * item in DetailActivity through a temporary section registered on the current user, and the flip
 * button shares the item.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class FeedItemViewImagePost extends RelativeLayout implements View.OnClickListener, flipboard.flipchat.ConversationFeedItemView {

    TopicTagView topicTag;

    FLTextView title;

    FLImageView image;

    View gradient;

    protected Section section;
    protected FeedItem feedItem;

    public FeedItemViewImagePost(Context context) {
        super(context);
    }

    public FeedItemViewImagePost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewImagePost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public FeedItemViewImagePost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        setOnClickListener(this);
        // The gradient is styled once, at inflation, from the tile_gradient color; bindItem only
        // toggles its visibility.
        gradient.setBackgroundDrawable(ItemDisplayUtil.createGradientDrawable(getResources().getColor(R.color.tile_gradient), 80));
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.section = section;
        this.feedItem = feedItem;

        topicTag.setTopic(section, feedItem);
        // The title text is set even when empty, so a recycled view never keeps the previous
        // item's title.
        title.setText(feedItem.title);
        image.setImage(feedItem.getImage());

        // TextUtils.isEmpty treats null and an empty string alike. So an item with no title hides
        // the gradient, and one with any title shows it.
        if (TextUtils.isEmpty(feedItem.title)) {
            gradient.setVisibility(GONE);
        } else {
            gradient.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Same temporary-section launch as the plain image card, but without a detail image URL
        // extra. It assumes bindItem has run.
        Section tempSection = new Section(feedItem);
        FlipboardManager.instance.user.addTempSection(tempSection);

        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("extra_item_ids", new String[]{feedItem.id});
        intent.putExtra("extra_current_item", feedItem.id);
        // The temporary section's remote id is passed as sid next to the one-element id list for
        // this item.
        intent.putExtra("sid", tempSection.tocSection.remoteid);
        getContext().startActivity(intent);
    }

    final void shareItem() {
        // Reached from the flip button's listener. The context must be a FlipboardActivity, or the
        // cast throws.
        SocialHelper.animateShareFlip((FlipboardActivity) getContext(), this, section, feedItem, UsageEvent.SocialActionNavFrom.conversation);
    }
}
