/*
 * Common text API that lets code set text, colour, size, visibility, shadow and the verified badge
 * without knowing which of the app's text view classes it holds; the methods mirror TextView's own
 * signatures.
 */
package flipboard.gui;

/**
 * Text views of the app (FLTextView, FLStaticTextView) as callers use them interchangeably.
 */
public interface FLTextIntf {
    void setText(CharSequence text);

    CharSequence getText();

    void setTextColor(int color);

    void setTextSize(int unit, float size);

    float getTextSize();

    void setVisibility(int visibility);

    void setShadowLayer(float radius, float dx, float dy, int color);

    /**
     * Shows the verified-account badge after the text for a non-null type.
     */
    void setVerifiedType(String verifiedType);
}
