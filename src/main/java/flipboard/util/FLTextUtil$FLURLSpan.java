package flipboard.util;

import android.text.style.URLSpan;

/**
 * URL span that also carries a replaceable link color.
 */
public class FLTextUtil$FLURLSpan extends URLSpan implements FLTextUtil$FLLinkSpan  {
    /**
     * Holds on to the link color so that it can be applied
     * to the text
     */
    int linkColor;

    public FLTextUtil$FLURLSpan(String url, int linkColor) {
        super(url);
        this.linkColor = linkColor;
    }

    @Override
    public final void setLinkColor(int color) {
        this.linkColor = color;
    }

}
