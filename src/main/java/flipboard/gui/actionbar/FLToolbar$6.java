package flipboard.gui.actionbar;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ImageSave;
import flipboard.util.SocialHelper;

class FLToolbar$6 implements Toolbar.OnMenuItemClickListener {
  final FLToolbar toolbar;
  final Section section;
  final FeedItem displayItem;
  final UsageEvent.SocialActionNavFrom from;
  final FeedItem parent;
  final boolean detail;

  FLToolbar$6(FLToolbar toolbar, Section section, FeedItem displayItem, UsageEvent.SocialActionNavFrom from,
      FeedItem parent, boolean detail) {
    this.toolbar = toolbar;
    this.section = section;
    this.displayItem = displayItem;
    this.from = from;
    this.parent = parent;
    this.detail = detail;
  }

  @Override
  public boolean onMenuItemClick(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.share_link_action_item:
        SocialHelper.showShareOptions(displayItem, section, from, toolbar.activity);
        return true;
      case R.id.share_action_item:
        SocialHelper.shareWithLogin(toolbar.activity, section, displayItem, from);
        return true;
      case R.id.toggle_like:
        SocialHelper.toggleLike(parent, toolbar.activity, section, displayItem.getAdMetricValues());
        // reset the icon as it will have the wrong tint
        menuItem.setIcon(toolbar.tintIcon(menuItem.getIcon().mutate(), parent.isLiked()));
        return true;
      case R.id.comment_action_item:
        SocialHelper.showSocialCard(parent, section, toolbar.activity, UsageEvent.SocialCardNavFrom.detail_button);
        return true;
      case R.id.save_action_item:
        ImageSave.saveImage(toolbar.activity, displayItem, section);
        return true;
      case R.id.cancel_share_action_item:
        UsageEvent.SocialActionNavFrom navFrom = detail ? UsageEvent.SocialActionNavFrom.detail : UsageEvent.SocialActionNavFrom.social_card;
        FlipboardActivity activity = toolbar.activity;
        toolbar.activity.getContentRootView();
        SocialHelper.shareFromDetail(activity, section, displayItem, navFrom);
        return true;
      default:
        // Returning false lets older listeners, such as the options listener, handle the item.
        return false;
    }
  }
}
