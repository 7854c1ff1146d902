/*
 * Text view held to one line, with an ellipsis at the end of text that does not fit.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Single-line label: text that does not fit is cut with an ellipsis.
 */
public class FLLabelTextView extends FLTextView {
    public FLLabelTextView(Context context) {
        super(context);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLLabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        // Applied after FLTextView's own setup, so every label is single-line whatever its XML
        // says.
        setEllipsize(android.text.TextUtils.TruncateAt.END);
    }
}
