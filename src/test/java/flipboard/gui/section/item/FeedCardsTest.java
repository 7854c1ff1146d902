/*
 * Checks that a section holding several kinds of items shows each one on its own kind of card, and
 * that `FLTextUtil.linkifyWithColor` turns addresses and matching section links into clickable
 * spans. The first test flips through every page and keeps the first view of each card type it
 * finds. The second reads each span's color by letting it paint a fresh `TextPaint`.
 */
package flipboard.gui.section.item;

import static flipboard.testing.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragmentTest;
import flipboard.model.FeedSectionLink;
import flipboard.testing.AppTest;
import flipboard.testing.Screens;
import flipboard.util.FLTextUtil;

public class FeedCardsTest extends AppTest {
    /**
     * Remote id of the section the first test opens.
     */
    static final String HARBOUR_DESK = "flipboard/source%2Fharbourdesk";

    @Test
    public void aSectionOfSeveralKindsShowsEachItemOnItsCard() throws Exception {
        SectionFragment fragment = SectionFragmentTest.open(HARBOUR_DESK);
        FlipTransitionViews views = fragment.flipViews;
        StatusItemView status = null;
        ImageItemViewPhone image = null;
        SectionLinkItemView sectionLink = null;
        PostItemView post = null;
        // The loop visits every page once. Each `x != null ? x : find(...)` keeps the first card
        // of that kind found and only searches while it is still missing.
        for (int page = 0; page < views.getNumberOfPages(); page++) {
            View shown = views.getCurrentView();
            status = status != null ? status : find(shown, StatusItemView.class);
            image = image != null ? image : find(shown, ImageItemViewPhone.class);
            sectionLink = sectionLink != null ? sectionLink : find(shown, SectionLinkItemView.class);
            post = post != null ? post : find(shown, PostItemView.class);
            SectionFragmentTest.drag(views, -0.6f);
        }
        assertTrue(Screens.texts(post), Screens.texts(post).startsWith("Harbour crane lifts its last container before repairs\n"));
        assertEquals("Sunrise over the breakwater", image.titleView.getText().toString());
        assertEquals("Travel", sectionLink.name.getText().toString());
        assertEquals("Places to go and ways to get there", sectionLink.description.getText().toString());
        // the status text shows with its web address as a link
        Spanned text = (Spanned) status.statusText.getText();
        assertEquals("Ferry timetables change on Monday, details at https://harbour.example.org/ferries", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span, and it covers just the address, not the words before it.
        assertEquals(1, links.length);
        assertEquals("https://harbour.example.org/ferries", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
    }

    @Test
    public void linkifyLinksAddressesAndTheSectionLinksFoundInTheText() {
        // Travel is matched by its referring text and has color 0, so it should take the default
        // color passed below. Harbour Desk is matched by title and keeps its own green. Food does
        // not occur in the text, so it gets no span.
        FeedSectionLink travel = link("Travel", null, 0);
        FeedSectionLink desk = link(null, "Harbour Desk", 0xff00aa00);
        FeedSectionLink absent = link("Food", null, 0);
        Spanned text = (Spanned) FLTextUtil.linkifyWithColor("Harbour Desk on Travel: https://harbour.example.org/trips",
                Arrays.asList(travel, desk, absent), null, 0xff0000ff);
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        StringBuilder found = new StringBuilder();
        // A span's color is not stored where it can be read, so each span sets up a new
        // `TextPaint` and the paint's color is read back.
        for (ClickableSpan link : links) {
            TextPaint paint = new TextPaint();
            link.updateDrawState(paint);
            found.append(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link))).append('=').append(Integer.toHexString(paint.getColor())).append(';');
        }
        // Expected: the address and Travel in the default 0xff0000ff, Harbour Desk in its own
        // 0xff00aa00, and no entry for Food, in the order `getSpans` returns them.
        assertEquals("https://harbour.example.org/trips=ff0000ff;Travel=ff0000ff;Harbour Desk=ff00aa00;", found.toString());
    }

    /**
     * Builds a topic link that the linkifier can match either by `referringText` or by `title`.
     */
    private static FeedSectionLink link(String referringText, String title, int color) {
        FeedSectionLink link = new FeedSectionLink();
        link.type = "topic";
        link.referringText = referringText;
        link.title = title;
        link.linkColor = color;
        return link;
    }

}
