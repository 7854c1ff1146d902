package flipboard.gui.section.item;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

/**
 * Click handler for the social_proof views. It keeps the section and item from the bind that
 * created it, so a handler set by an earlier bind keeps the item it was created with.
 */
class ImageItemViewPhone$1 implements View.OnClickListener {
    final ImageItemViewPhone phone;
    final Section section;
    final FeedItem feedItem;

    ImageItemViewPhone$1(ImageItemViewPhone phone, Section section, FeedItem feedItem) {
        this.phone = phone;
        this.section = section;
        this.feedItem = feedItem;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the hosting context is a FlipboardActivity.
        FlipboardActivity activity = (FlipboardActivity) this.phone.getContext();
        ImageItemViewPhone itemView = this.phone;
        Section itemSection = this.section;
        FeedItem item = this.feedItem;
        UsageEvent.SocialActionNavFrom navFrom = UsageEvent.SocialActionNavFrom.layout;
        SocialHelper.animateShareFlip(activity, itemView, itemSection, item, navFrom);
    }
}
