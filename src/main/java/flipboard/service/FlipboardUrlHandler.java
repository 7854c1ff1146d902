package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import flipboard.util.ActivityUtil;

/**
 * Opens the app's own links (flipboard:// urls) inside the app:
 * flipboard://showSection/SECTION_ID, flipboard://authorize?token=TOKEN,
 * flipboard://topicPicker, flipboard://settings and flipboard://openUrl?url=URL; and the web links
 * of sections on the server's own host, SERVER/section/SECTION_ID[?inviteToken=TOKEN].
 */
public class FlipboardUrlHandler {

    /**
     * Handles the url when it is one of the app's links.
     *
     * @param extras  usage extras ("source") for the screen that is opened
     * @param navFrom where the link was opened from, or null
     * @return false when the url is not the app's link, so the caller opens it another way
     */
    public static boolean handleUrl(Context context, Uri uri, Bundle extras, String navFrom) {
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null && uri.getHost().equals(Uri.parse(FlipboardManager.instance.getFlap().getBaseUrl()).getHost())
                && uri.getPath() != null && uri.getPath().startsWith("/section/") && uri.getPath().length() > 9) {
            // a section's web link (as sharing a magazine gives it); one inviting to contribute
            // carries the invite's token, which the section's fetch hands to the server
            String sectionId = uri.getPath().substring(9);
            ActivityUtil.openSection(context, sectionId, extras);
            FlipboardManager.instance.user.findSection(sectionId).inviteToken = uri.getQueryParameter("inviteToken");
            return true;
        }
        if (uri == null || !"flipboard".equals(uri.getScheme())) {
            return false;
        }
        if (uri.isOpaque()) {
            // "flipboard:showSection/x" is read as "flipboard://showSection/x"
            uri = Uri.parse("flipboard://" + uri.getEncodedSchemeSpecificPart());
        }
        String action = uri.getHost();
        if (action == null) {
            return false;
        }
        String argument = uri.getPath() != null && uri.getPath().length() > 1 ? uri.getPath().substring(1) : null;
        switch (action) {
            case "showSection":
                if (argument == null) {
                    return false;
                }
                ActivityUtil.openSection(context, argument, extras);
                return true;
            case "authorize":
                ActivityUtil.openWebLoginAuthorization(context, uri);
                return true;
            case "topicPicker":
                ActivityUtil.openTopicPicker(context, navFrom);
                return true;
            case "settings":
                ActivityUtil.openSettings(context, 0);
                return true;
            case "openUrl": {
                String url = uri.getQueryParameter("url");
                if (url == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
            default:
                return false;
        }
    }
}
