/*
 * Text view that applies the app typeface when it is built, passes all text through
 * FLStaticTextView.overrideText, switches between two colour resources when inverted, and can show
 * a badge sized to its text. init runs from every constructor after the TextView itself is built,
 * so it sees any bold style set in XML. setVerifiedType reads the text size at the moment it is
 * called, so it belongs after setTextSize.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * TextView in the app's font (or the one named by the "font" attribute), with light-on-dark
 * colours when inverted and an optional verified badge.
 */
public class FLTextView extends TextView implements FLTextIntf {
    /**
     * Last value given to setInverted; a colour set directly through setTextColor does not change
     * it.
     */
    private boolean inverted;

    public FLTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor, or before FlipboardManager exists, the system font is kept, since
        // the app fonts come from the manager.
        if (isInEditMode() || FlipboardManager.instance == null) {
            return;
        }
        Typeface typeface = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, defStyle, 0);
            String font = a.getString(R.styleable.FLStaticTextView_font);
            a.recycle();
            if (font != null) {
                typeface = FlipboardManager.instance.getTypefaceByName(font);
            }
        }
        // With no font attribute, or a name the manager does not know, a bold style gets
        // mediumFont and anything else gets the regular app typeface.
        if (typeface == null) {
            Typeface current = getTypeface();
            typeface = current != null && current.isBold() ? FlipboardManager.instance.mediumFont : FlipboardManager.instance.typeface;
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's other setText overloads end in this one, so all text passes through
        // overrideText; null is passed on unchanged.
        super.setText(text != null ? FLStaticTextView.overrideText(text) : null, type);
    }

    /**
     * Light text for dark backgrounds when inverted, dark text otherwise.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        setTextColor(getResources().getColor(inverted ? R.color.text_inverted : R.color.text_title));
    }

    public final boolean isInverted() {
        return inverted;
    }

    @Override
    public void setVerifiedType(String verifiedType) {
        Drawable badge = null;
        if (verifiedType != null) {
            badge = ContextCompat.getDrawable(getContext(), R.drawable.ic_verified_account);
            // The badge is a square as tall as the text size in pixels: 40 px text gives a 40x40
            // badge and 10 px padding. Changing the text size later does not resize it.
            int size = (int) getTextSize();
            badge.setBounds(0, 0, size, size);
        }
        setCompoundDrawablePadding(badge != null ? (int) (getTextSize() / 4) : 0);
        // This replaces all four compound drawables, so any left, top or bottom drawable is
        // cleared as well.
        setCompoundDrawables(null, null, badge, null);
    }
}
