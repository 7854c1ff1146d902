package flipboard.util;

/**
 * Used to stash the desired link color within the span.
 */
public interface FLTextUtil$FLLinkSpan {
    /**
     * Changes the color the span uses for its link text.
     */
    void setLinkColor(int color);
}
