package flipboard.util;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;

import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Clickable span that opens the linked section, with the given extras as the source bundle.
 */
final class FLTextUtil$2 extends FLTextUtil$FLClickableSpan {
    final FlipboardManager manager;
    final FeedSectionLink link;
    final Bundle bundle;

    FLTextUtil$2(int color, FlipboardManager manager, FeedSectionLink link, Bundle bundle) {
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
