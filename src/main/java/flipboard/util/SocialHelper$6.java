/*
 * Deferred action that forwards the stored activity, item, section, argument bundle and navigation
 * origin to SocialHelper.sendEmailShare when call() runs.
 */
package flipboard.util;

import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

import rx.functions.Action0;

final class SocialHelper$6 implements Action0 {
    final FlipboardActivity activity;
    final Bundle arguments;
    final UsageEvent.SocialActionNavFrom from;
    final FeedItem item;
    final Section section;

    SocialHelper$6(FlipboardActivity flipboardActivity, FeedItem feedItem, Section section, Bundle bundle, UsageEvent.SocialActionNavFrom socialActionNavFrom) {
        this.activity = flipboardActivity;
        this.item = feedItem;
        this.section = section;
        this.arguments = bundle;
        this.from = socialActionNavFrom;
    }

    /**
     * The fields hold references taken at construction, so any change made to the bundle or the
     * item before call() runs shows up in the share.
     */
    @Override
    public final void call() {
        SocialHelper.sendEmailShare(this.activity, this.item, this.section, this.arguments, this.from);
    }
}
