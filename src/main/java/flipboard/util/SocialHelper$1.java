/*
 * Dialog callbacks for a like that needs a service account. Confirming either sends the user home
 * when the service is the "flipboard" one, or opens the service login screen and hands the outcome
 * to SocialHelper$1$1. Declining or dismissing marks the item as not liked.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class SocialHelper$1 extends FLDialogAdapter {
    final AdNativeImpressionValues impressionValues;
    final FeedItem item;
    /**
     * Fixed at true, so every !liked below sets the item to unliked.
     */
    final boolean liked = true;
    final FlipboardActivity activity;
    final ConfigService config;
    final Section section;

    SocialHelper$1(FeedItem feedItem, ConfigService configService, FlipboardActivity flipboardActivity, Section section, AdNativeImpressionValues adNativeImpressionValues) {
        this.item = feedItem;
        this.config = configService;
        this.activity = flipboardActivity;
        this.section = section;
        this.impressionValues = adNativeImpressionValues;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        // For the "flipboard" service no login screen is opened and the liked state is left as it
        // is.
        if (this.config.id.equals("flipboard")) {
            ActivityUtil.openHomeOrDrawer((Activity) this.activity);
            return;
        }
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.config.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        // Request code 201; when the login activity returns, SocialHelper$1$1 reads this object's
        // fields to continue or roll back.
        this.activity.startActivityWithListener(intent, 201, new SocialHelper$1$1(this));
    }

    @Override
    public final void onDialogCanceled(DialogFragment d) {
        this.item.setLiked(!this.liked);
    }

    @Override
    public final void onNegativeClicked(DialogFragment fragment) {
        this.item.setLiked(!this.liked);
    }
}
