package flipboard.util;

import android.os.Bundle;
import android.text.SpannableString;
import android.util.Patterns;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Utility class for common String operations.
 */
public class FLTextUtil {
    /**
     * Linkifies URLs and any section links that are passed.
     * This version of linkify always uses the app's default link color.
     *
     * @param spannableString String to scan for links
     * @return the linkified text, or an empty string if the input is null
     */
    public static CharSequence linkify(String spannableString, List<FeedSectionLink> userLinks, Bundle extras) {
        // Resolves the color from the application context, so the result does not depend on any
        // activity theme.
        FlipboardManager flipboardManager = FlipboardManager.instance;
        return linkifyWithColor(spannableString, userLinks, extras, flipboardManager.appContext.getResources().getColor(R.color.link_text));
    }

    /**
     * Linkifies URLs and any section links that are passed.
     * This version of the method chooses a darker link color when asked to.
     *
     * @param spannableString
     * @param userLinks
     * @param extras
     * @param darkStyle       selects the darker link color when true
     * @return the linkified text, or an empty string if the input is null
     */
    public static CharSequence linkifyWithTheme(String spannableString, List<FeedSectionLink> userLinks, Bundle extras, boolean darkStyle) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        int color = darkStyle ? R.color.text_inverted : R.color.link_text;
        return linkifyWithColor(spannableString, userLinks, extras, flipboardManager.appContext.getResources().getColor(color));
    }

    /**
     * Linkifies URLs and any section links that are passed.
     *
     * @param spannableString text to scan for links
     * @param userLinks
     * @param extras
     * @param color           int representation of a color
     * @return the linkified text, or an empty string if the input is null
     */
    public static CharSequence linkifyWithColor(String spannableString, List<FeedSectionLink> userLinks, Bundle extras, int color) {
        if (spannableString == null) {
            return "";
        }

        // The spans are attached to this fresh copy, so the caller's String is left untouched.
        return applyLinkSpans(new SpannableString(spannableString), userLinks, extras, color);
    }

    /**
     * Applies URL and section link spans with the specified color to the given string.
     */
    public static CharSequence applyLinkSpans(SpannableString spannableString, List<FeedSectionLink> userLinks, Bundle extras, int color) {
        // Null yields an empty string rather than a Spannable, so callers cannot cast the result
        // unconditionally.
        if (spannableString == null) {
            return "";
        }

        final FlipboardManager flipboardManager = FlipboardManager.instance;
        String str = spannableString.toString();

        Matcher matcher;
        matcher = Patterns.WEB_URL.matcher(str);
        // If any URLs are present, then we wrap the url match in a link span and set the flipboard typeface
        while (matcher.find()) {
            String url = matcher.group();
            // Flag 0 leaves each span to the default inclusive-exclusive behavior; text typed at
            // the end of a match is not pulled into the link.
            spannableString.setSpan(new FLTextUtil$1(url, color), matcher.start(), matcher.end(), 0);
            // The typeface span covers exactly the same range as the link span, so the link
            // renders in the default typeface.
            spannableString.setSpan(new FLTextUtil$FLTypefaceSpan(flipboardManager.typeface), matcher.start(), matcher.end(), 0);
        }
        // Wrap userLinks in ClickableSpans that will open the section when clicked.
        if (userLinks != null && !FlipboardManager.isRestricted()) {
            for (FeedSectionLink userLink : userLinks) {
                int start = 0;
                int end = 0;
                // A link is only applied when it has a type and some text to find; referringText
                // wins over title when both are set.
                if (userLink.type != null && (userLink.referringText != null || userLink.title != null)) {
                    if (userLink.referringText != null) {
                        // Only the first occurrence is linked; later repeats of the same text stay
                        // plain.
                        start = str.indexOf(userLink.referringText);
                        end = start + userLink.referringText.length();
                    } else if (userLink.title != null) {
                        start = str.indexOf(userLink.title);
                        end = start + userLink.title.length();
                    }
                    // indexOf returns -1 when the text is absent; the link is then skipped, since
                    // a negative start would make setSpan throw.
                    if (start >= 0) {
                        int c;
                        // A linkColor of 0 means unset here, so a fully transparent black can
                        // never be chosen per link.
                        if (userLink.linkColor != 0) {
                            c = userLink.linkColor;
                        } else {
                            c = color;
                        }
                        FLTextUtil$FLClickableSpan span = new FLTextUtil$2(c, flipboardManager, userLink, extras);
                        spannableString.setSpan(span, start, end, 0);

                        spannableString.setSpan(new FLTextUtil$FLTypefaceSpan(flipboardManager.typeface), start, end, 0);
                    }
                }
            }
        }
        return spannableString;
    }

    /**
     * Gives a given TextView the ability to respond to touches,
     * i.e. clicking on URLs
     */
    public static void setLinkTouchListener(TextView view) {
        view.setOnTouchListener(new FLTextUtil$3());
    }

    public static String flattenLineBreaks(String text){
        // "\r\n" is replaced before "\n" so a Windows line break becomes one space, not two.
        return text.replace("\r\n", " ").replace("\n", " ").replace("\t", " ");
    }
}
