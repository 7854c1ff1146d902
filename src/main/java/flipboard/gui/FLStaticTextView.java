/*
 * Text view drawn straight from a cached StaticLayout. The text comes from XML attributes or
 * setText, passes through the text override, and may get a verified badge appended to form
 * displayText. onMeasure builds the layout for the measured width, cutting it to maxLines with an
 * ellipsis. onDraw reuses that layout unless the content width changed. Changes that affect line
 * breaks (text, size, typeface, maxLines, badge) drop the cached layout and request a new measure.
 * Colour, shadow and gravity changes only redraw.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Light-weight text view: lays its text out once per size with a StaticLayout and draws it, with
 * no editing, selection or scrolling.
 */
public class FLStaticTextView extends View implements FLTextIntf {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private CharSequence text = "";
    /**
     * The text actually laid out: text itself, or text followed by the verified badge.
     */
    private CharSequence displayText = "";
    private int gravity = Gravity.START | Gravity.TOP;
    /**
     * Line limits: maxLines cuts with an ellipsis, and minLines sets a floor on the measured
     * height.
     */
    private int maxLines = Integer.MAX_VALUE;
    private int minLines;
    private float spacingExtra;
    private float spacingMultiplier = 1f;
    private String verifiedType;
    /**
     * Null until measured, or after a change that alters line breaks.
     */
    private StaticLayout layout;

    public FLStaticTextView(Context context) {
        this(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.density = getResources().getDisplayMetrics().density;
        // Defaults are 14 sp black text; XML attributes below override them.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setColor(0xff000000);
        Typeface typeface = FlipboardManager.instance != null ? FlipboardManager.instance.typeface : null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, defStyle, 0);
            // -1 marks android:padding as unset. It is applied after the loop, so it overrides the
            // per-side values whatever their order in the XML.
            int padding = -1;
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getPaddingRight();
            int bottom = getPaddingBottom();
            // Only attributes actually set are visited, so the defaults above stay for everything
            // else.
            for (int i = 0; i < a.getIndexCount(); i++) {
                int index = a.getIndex(i);
                if (index == R.styleable.FLStaticTextView_android_textSize) {
                    paint.setTextSize(a.getDimensionPixelSize(index, (int) paint.getTextSize()));
                } else if (index == R.styleable.FLStaticTextView_android_textColor) {
                    paint.setColor(a.getColor(index, paint.getColor()));
                } else if (index == R.styleable.FLStaticTextView_android_gravity) {
                    gravity = a.getInt(index, gravity);
                } else if (index == R.styleable.FLStaticTextView_android_padding) {
                    padding = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_paddingLeft) {
                    left = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_paddingTop) {
                    top = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_paddingRight) {
                    right = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_paddingBottom) {
                    bottom = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_text) {
                    CharSequence value = a.getText(index);
                    text = value != null ? value : "";
                } else if (index == R.styleable.FLStaticTextView_android_maxLines) {
                    maxLines = a.getInt(index, maxLines);
                } else if (index == R.styleable.FLStaticTextView_android_lines) {
                    // android:lines fixes both limits to the same count, so the view is always
                    // exactly that many lines tall, cutting any extra with an ellipsis.
                    maxLines = minLines = a.getInt(index, 1);
                } else if (index == R.styleable.FLStaticTextView_android_minLines) {
                    minLines = a.getInt(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_singleLine) {
                    if (a.getBoolean(index, false)) {
                        maxLines = 1;
                    }
                } else if (index == R.styleable.FLStaticTextView_android_lineSpacingExtra) {
                    spacingExtra = a.getDimensionPixelSize(index, 0);
                } else if (index == R.styleable.FLStaticTextView_android_lineSpacingMultiplier) {
                    spacingMultiplier = a.getFloat(index, 1f);
                } else if (index == R.styleable.FLStaticTextView_font) {
                    String font = a.getString(index);
                    if (font != null && FlipboardManager.instance != null) {
                        typeface = FlipboardManager.instance.getTypefaceByName(font);
                    }
                }
            }
            // Shadow values are read outside the loop, and a shadow is used only with a positive
            // radius.
            float shadowRadius = a.getFloat(R.styleable.FLStaticTextView_android_shadowRadius, 0);
            if (shadowRadius > 0) {
                paint.setShadowLayer(shadowRadius, a.getFloat(R.styleable.FLStaticTextView_android_shadowDx, 0),
                        a.getFloat(R.styleable.FLStaticTextView_android_shadowDy, 0), a.getColor(R.styleable.FLStaticTextView_android_shadowColor, 0));
            }
            a.recycle();
            if (padding >= 0) {
                left = top = right = bottom = padding;
            }
            // Padding is set only when attributes exist; views built in code keep what View gave
            // them.
            setPadding(left, top, right, bottom);
        }
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        // Text from XML goes in as written: the override and the badge apply only through setText
        // and setVerifiedType.
        displayText = text;
    }

    @Override
    public void setText(CharSequence text) {
        // Null becomes the empty string, and the result is stored after the override, so getText
        // returns the overridden text.
        this.text = overrideText(text != null ? text : "");
        updateDisplayText();
    }

    /**
     * The developer tools' text override (pref_key_text_override) for trying layouts: "1" shows
     * each text three times over, "2" only its first word, anything else the text as it is.
     */
    public static CharSequence overrideText(CharSequence text) {
        // The preference is read on every call, so a change shows the next time text is set.
        // Without a manager, the mode is "0" and text passes unchanged.
        String mode = FlipboardManager.instance != null ? FlipboardManager.instance.sharedPreferences.getString("pref_key_text_override", "0") : "0";
        if (mode.equals("1") && text.length() > 0) {
            // For example, "Hello world" becomes "Hello world Hello world Hello world".
            return TextUtils.concat(text, " ", text, " ", text);
        }
        int space = TextUtils.indexOf(text, ' ');
        // In mode "2", "Hello world" becomes "Hello". Text with no space, or one starting with a
        // space, is returned whole.
        return mode.equals("2") && space > 0 ? text.subSequence(0, space) : text;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setTextColor(int color) {
        // Colour doesn't move line breaks, so redrawing is enough.
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The size is converted with this view's display metrics, so setTextSize(COMPLEX_UNIT_SP,
        // 16) gives 16 sp in pixels.
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        relayout();
    }

    @Override
    public float getTextSize() {
        return paint.getTextSize();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        invalidate();
    }

    @Override
    public void setVerifiedType(String verifiedType) {
        this.verifiedType = verifiedType;
        updateDisplayText();
    }

    public final void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        relayout();
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        relayout();
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * The badge is built at the current text size, so setTextSize after setVerifiedType keeps the
     * earlier badge size until this runs again.
     */
    private void updateDisplayText() {
        if (verifiedType != null) {
            Drawable badge = ContextCompat.getDrawable(getContext(), R.drawable.ic_verified_account);
            int size = (int) paint.getTextSize();
            badge.setBounds(0, 0, size, size);
            // Two spaces are appended and the image replaces the second, leaving one space between
            // the text and the square badge.
            SpannableStringBuilder builder = new SpannableStringBuilder(text).append("  ");
            builder.setSpan(new ImageSpan(badge), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            displayText = builder;
        } else {
            displayText = text;
        }
        relayout();
    }

    private void relayout() {
        // Dropping the cached layout makes onMeasure or onDraw build a new one from the current
        // settings.
        layout = null;
        requestLayout();
        invalidate();
    }

    private StaticLayout makeLayout(int width) {
        Layout.Alignment alignment;
        // START and END become LEFT or RIGHT for the layout direction. Centre maps to
        // ALIGN_CENTER, right to ALIGN_OPPOSITE, and everything else to ALIGN_NORMAL.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.CENTER_HORIZONTAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (horizontal == Gravity.RIGHT) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        // A negative width, which happens when padding exceeds the view, is clamped to 0.
        StaticLayout full = new StaticLayout(displayText, paint, Math.max(0, width), alignment, spacingMultiplier, spacingExtra, false);
        if (full.getLineCount() <= maxLines) {
            return full;
        }
        // Too many lines: the text is cut after the last allowed line and ends with an ellipsis.
        int end = full.getLineEnd(maxLines - 1);
        CharSequence cut = TextUtils.concat(displayText.subSequence(0, Math.max(0, end - 1)), "\u2026");
        StaticLayout shortened = new StaticLayout(cut, paint, Math.max(0, width), alignment, spacingMultiplier, spacingExtra, false);
        // While the ellipsis still pushes the text onto an extra line, one more character is
        // removed and the text is laid out again; the loop stops at one character.
        while (shortened.getLineCount() > maxLines && end > 1) {
            end--;
            cut = TextUtils.concat(displayText.subSequence(0, end - 1), "\u2026");
            shortened = new StaticLayout(cut, paint, Math.max(0, width), alignment, spacingMultiplier, spacingExtra, false);
        }
        return shortened;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int width;
        // With an exact width it is used as given. Otherwise the width is the whole text on one
        // line plus padding, capped by the AT_MOST size.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            int desired = (int) Math.ceil(Layout.getDesiredWidth(displayText, paint)) + horizontalPadding;
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(desired, widthSize) : desired;
        }
        // Built here for the chosen width, so onDraw normally reuses it without a rebuild.
        layout = makeLayout(width - horizontalPadding);
        int lineHeight = paint.getFontMetricsInt(null);
        // minLines sets a floor on the height. For example, minLines 2 with a 20 px line height
        // gives at least 40 px, even for one line of text.
        int textHeight = Math.max(layout.getHeight(), minLines * lineHeight);
        int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The layout is rebuilt when the final width differs from the measured one, or when
        // nothing has been measured yet.
        if (layout == null || layout.getWidth() != contentWidth) {
            layout = makeLayout(contentWidth);
        }
        int top = getPaddingTop();
        int available = getHeight() - top - getPaddingBottom();
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Only vertical gravity moves the text here; horizontal gravity is applied through the
        // layout's alignment. Centring text taller than the space gives a negative offset, so it
        // overflows at both ends.
        if (vertical == Gravity.CENTER_VERTICAL) {
            top += (available - layout.getHeight()) / 2;
        } else if (vertical == Gravity.BOTTOM) {
            top += available - layout.getHeight();
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        layout.draw(canvas);
        canvas.restore();
    }
}
