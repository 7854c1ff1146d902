package flipboard.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.FLTextView;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

/**
 * Finds the ClickableSpan under a touch and fires it on release; the view must be an FLTextView or
 * the casts throw.
 */
final class FLTextUtil$3 implements View.OnTouchListener {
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
