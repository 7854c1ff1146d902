/*
 * Dialog asking whether likes should also be shared implicitly. Either button stores the answer,
 * both in memory and in preferences, and then carries on with the pending like or unlike. The
 * choice therefore changes only the setting, not whether the like happens.
 */
package flipboard.util;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.settings.Facebook;

final class SocialHelper$2 extends FLDialogAdapter {
    final AdNativeImpressionValues impressionValues;
    final FeedItem item;
    final FlipboardActivity activity;
    final Section section;
    final boolean sharePending;
    final ConfigService service;
    final SharedPreferences sp;

    SocialHelper$2(SharedPreferences sharedPreferences, ConfigService configService, FeedItem feedItem, boolean z, FlipboardActivity flipboardActivity, Section section, AdNativeImpressionValues adNativeImpressionValues) {
        this.sp = sharedPreferences;
        this.service = configService;
        this.item = feedItem;
        this.sharePending = z;
        this.activity = flipboardActivity;
        this.section = section;
        this.impressionValues = adNativeImpressionValues;
    }

    @Override
    public final void onPositiveClicked(DialogFragment d) {
        saveImplicitShare(true);
    }

    @Override
    public final void onNegativeClicked(DialogFragment d) {
        saveImplicitShare(false);
    }

    private void saveImplicitShare(boolean shareImplicitly) {
        // The static field is set first so that code in this process reading it sees the answer at
        // once; apply() writes the preference asynchronously.
        Facebook.implicit_share_facebook = shareImplicitly;
        this.sp.edit().putBoolean("implicit_share_facebook", shareImplicitly).apply();
        // sharePending is passed through to performLikeUnlike unchanged.
        SocialHelper.performLikeUnlike(this.service, this.item, this.sharePending, this.activity, this.section, this.impressionValues);
    }
}
