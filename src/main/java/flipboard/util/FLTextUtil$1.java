package flipboard.util;

import android.text.TextPaint;
import android.view.View;

/**
 * Web link span: drawn in the link color without underline, and opened in the app when tapped.
 */
final class FLTextUtil$1 extends FLTextUtil$FLURLSpan {

    FLTextUtil$1(String url, int linkColor) {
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
