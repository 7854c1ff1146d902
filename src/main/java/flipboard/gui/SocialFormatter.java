/*
 * Builds user-facing strings about liking and sharing from Android string resources. The likes
 * label and like title come straight from resources, while the sign-in and failure messages pass
 * the resource pattern and the service's name to Format.format. Every method is static and keeps
 * no state, so callers need only a Context that can resolve the resources.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;

/**
 * Texts about likes and shares on a service: labels, titles and the messages shown when the user
 * has no account on the service or an action fails there.
 */
public class SocialFormatter {

    /** The label of a group of likes in the social card, such as "likes". */
    public static String getLikesLabel(Context context, ConfigService service) {
        return context.getString(R.string.likes_label);
    }

    /** The title of the like action, such as "like". */
    public static String getLikeTitle(Context context, ConfigService service) {
        return context.getString(R.string.like_title);
    }

    /** Asks the user to sign in to the service before liking on it. */
    public static String getLikeLoginMessage(Context context, ConfigService service) {
        // The localized pattern gets the service's name filled in, so the prompt names the service
        // the user must sign in to; service must not be null here.
        return Format.format(context.getString(R.string.like_login_message), service.getName());
    }

    /** Asks the user to sign in to the service before sharing on it. */
    public static String getShareLoginMessage(Context context, ConfigService service) {
        return Format.format(context.getString(R.string.share_login_service_hint), service.getName());
    }

    /** Says that sharing to the service failed. */
    public static String getShareFailureText(Context context, ConfigService service) {
        // Same pattern-plus-name shape as the two sign-in messages, using the failure string
        // instead.
        return Format.format(context.getString(R.string.share_failed_message), service.getName());
    }
}
