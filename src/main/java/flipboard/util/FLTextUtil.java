package flipboard.util;

import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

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
            spannableString.setSpan(new WebLinkSpan(url, color), matcher.start(), matcher.end(), 0);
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
                        FLTextUtil$FLClickableSpan span = new SectionLinkSpan(c, flipboardManager, userLink, extras);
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
        view.setOnTouchListener(new LinkTouchListener());
    }

    public static String flattenLineBreaks(String text){
        // "\r\n" is replaced before "\n" so a Windows line break becomes one space, not two.
        return text.replace("\r\n", " ").replace("\n", " ").replace("\t", " ");
    }

    /**
     * Web link span: drawn in the link color without underline, and opened in the app when tapped.
     */
    static final class WebLinkSpan extends FLTextUtil$FLURLSpan {

        WebLinkSpan(String url, int linkColor) {
            super(url, linkColor);
        }

        @Override
        public void onClick(View widget) {
            FlipboardUtil.openUrl(widget.getContext(), getURL());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
        }
    }

    /**
     * Clickable span that opens the linked section, with the given extras as the source bundle.
     */
    static final class SectionLinkSpan extends FLTextUtil$FLClickableSpan {
        final FlipboardManager manager;
        final FeedSectionLink link;
        final Bundle bundle;

        SectionLinkSpan(int color, FlipboardManager manager, FeedSectionLink link, Bundle bundle) {
            super(color);
            this.manager = manager;
            this.link = link;
            this.bundle = bundle;
        }

        @Override
        public final void onClick(View widget) {
            // Taps are ignored while the manager blocks clicks, so no section opens.
            if (!manager.isInteractionBlocked()) {
                Section section = new Section(link);
                SocialHelper.openSection(section, widget.getContext(), bundle);
            }
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            // Only the color is changed; the underline that ClickableSpan normally draws is not
            // applied.
            ds.setColor(color);
        }
    }

    /**
     * Finds the ClickableSpan under a touch and fires it on release; the view must be an FLTextView or
     * the casts throw.
     */
    static final class LinkTouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            CharSequence linkedText = ((FLTextView) v).getText();
            // newSpannable lets getSpans run even when the view's text is a plain CharSequence.
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(linkedText);
            FLTextView tv = (FLTextView) v;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Layout layout = null;
                try {
                    // Subtracting the padding moves the touch into layout coordinates; a failure is
                    // logged and the raw coordinates are used.
                    x -= tv.getTotalPaddingLeft();
                    y -= tv.getTotalPaddingTop();
                } catch (Exception e) {
                    e.printStackTrace();
                    FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "exception_in_spannable_touch");
                }

                x += tv.getScrollX();
                y += tv.getScrollY();
                // getLayout can be null before the first layout pass, in which case the touch is not
                // handled.
                layout = tv.getLayout();
                if (layout == null) {
                    return false;
                }
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = spannable.getSpans(off, off, ClickableSpan.class);
                // DOWN is consumed over a link so that the matching UP is delivered; only UP triggers
                // the click.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(tv);
                    }
                    return true;
                }
            }

            return false;
        }
    }
}
