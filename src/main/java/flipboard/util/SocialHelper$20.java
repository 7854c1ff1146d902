/*
 * Confirm handler that sends the user to log into a service before sharing, then lets
 * SocialHelper$20$1 reopen the share chooser if the login succeeds.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

final class SocialHelper$20 extends FLDialogAdapter {
    final FlipboardActivity activity;
    final FeedItem item;
    /**
     * Usage source of the social action, passed on unchanged to the share chooser after login.
     */
    final UsageEvent.SocialActionNavFrom navFrom;
    final ConfigService service;
    final Section section;

    SocialHelper$20(FlipboardActivity flipboardActivity, ConfigService configService, Section section, FeedItem feedItem, UsageEvent.SocialActionNavFrom usageEvent$SocialActionNavFrom) {
        this.activity = flipboardActivity;
        this.service = configService;
        this.section = section;
        this.item = feedItem;
        this.navFrom = usageEvent$SocialActionNavFrom;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.service.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
        // Request code 201, the same as in the like flow of SocialHelper$1; what happens next is
        // carried by the SocialHelper$20$1 listener.
        this.activity.startActivityWithListener(intent, 201, new SocialHelper$20$1(this));
    }
}
