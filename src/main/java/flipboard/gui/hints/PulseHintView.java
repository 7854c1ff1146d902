/*
 * Overlay hint that draws a pulse over an anchor view and a speech bubble at the screen edge
 * beside it, and reports to a HintManager when removed. Callers set anchorView, hint, hintManager
 * and hintListener before the first measure, then post ShowRunnable to reveal the pulse and
 * bubble. Until ShowRunnable runs, showPending makes any touch remove the hint at once. Dismissal
 * goes through dismissWithAnimation, which fades the pulse and later calls removeHint. The
 * dismissing flag stops touches from starting another dismissal, and dismissed stops a late
 * ShowRunnable from revealing the hint.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigHints$Hint;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HintManager$HintListener;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipboardUtil;

public class PulseHintView extends ViewGroup {

    /**
     * Vertical gap in pixels between the pulse's centre and the bubble. It is zero unless a caller
     * assigns it.
     */
    public int spacing;
    public View anchorView;
    public ConfigHints$Hint hint;
    public HintManager hintManager;
    public HintManager$HintListener hintListener;
    public View pulse;
    View bubble;
    /**
     * Stays true from construction until ShowRunnable runs.
     */
    boolean showPending;
    public FLStaticTextView titleView;
    public FLStaticTextView subtitleView;

    final FlipboardActivity activity;
    public final float density;
    /**
     * Recomputed during both measure and layout from the pulse's horizontal position. ShowRunnable
     * reads it to choose the bubble's slide direction.
     */
    boolean bubbleLeft = true;
    boolean dismissing;
    boolean dismissed;

    public PulseHintView(Context context, AttributeSet attributeSet) {
        super(context);

        showPending = true;
        // The context must be the app's activity type, and that activity is also used to load the
        // animations.
        activity = (FlipboardActivity) context;
        density = getResources().getDisplayMetrics().density;
        // ViewGroups skip drawing by default, and this lets the scrim colour set by ShowRunnable
        // appear.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        pulse = findViewById(R.id.hint_pulse);
        bubble = findViewById(R.id.hint_pulse_bubble);
        // Title and subtitle are looked up inside the bubble, so the layout must nest them under
        // it.
        titleView = (FLStaticTextView) bubble.findViewById(R.id.hint_pulse_title);
        subtitleView = (FLStaticTextView) bubble.findViewById(R.id.hint_pulse_subtitle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChild(pulse, widthMeasureSpec, heightMeasureSpec);

        // Determine whether bubble should be on the left or the right
        int[] anchorPos = AndroidUtil.getLocationOnScreen(anchorView);
        // The value is the left edge of a pulse centred on the anchor's content box. For example,
        // an anchor at x 900 with width 200, no padding and a pulse of 60 gives 900 + 100 - 30 =
        // 970, which is then compared with half the width.
        int centerX = anchorPos[0] + anchorView.getPaddingLeft() + (anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight()) / 2 - pulse.getMeasuredWidth() / 2;
        int screenCenterX = width / 2;
        bubbleLeft = centerX < screenCenterX;
        // The background is chosen before the bubble is measured, so its drawable's padding
        // applies to the bubble's size.
        bubble.setBackgroundResource(bubbleLeft ? R.drawable.hint_bubble_left : R.drawable.hint_bubble_right);

        setMeasuredDimension(width, height);
        measureChild(pulse, widthMeasureSpec, heightMeasureSpec);
        // The bubble's width is taken as an exact pixel value from its layout params, so the
        // layout must give it a fixed width.
        measureChild(bubble, MeasureSpec.makeMeasureSpec(bubble.getLayoutParams().width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int[] anchorPos = AndroidUtil.getLocationOnScreen(anchorView);
        int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        int anchorHeight = anchorView.getMeasuredHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom();

        // The pulse is centred on the anchor's padded content box, using screen coordinates as
        // overlay coordinates.
        int pulseX = anchorPos[0] + anchorView.getPaddingLeft() + anchorWidth / 2 - pulse.getMeasuredWidth() / 2;
        int pulseY = anchorPos[1] + anchorView.getPaddingTop() + anchorHeight / 2 - pulse.getMeasuredHeight() / 2;
        pulse.layout(pulseX, pulseY, pulseX + pulse.getMeasuredWidth(), pulseY + pulse.getMeasuredHeight());

        // The bubble sits flush left when the pulse starts in the left half and flush right
        // otherwise.
        bubbleLeft = pulseX < width / 2;
        int bubbleX = bubbleLeft ? 0 : width - bubble.getMeasuredWidth();
        int bubbleY;
        // The bubble is offset by spacing from the pulse's centre, not its edge. For example,
        // pulseY 200, a pulse height of 80 and spacing 16 put the bubble's top at 256.
        if (pulseY < height / 2) {
            // Pulse is in the top half, so put the bubble below it
            bubbleY = pulseY + spacing + pulse.getMeasuredHeight() / 2;
        } else {
            // Pulse is in the bottom half, so put the bubble above it
            bubbleY = pulseY - spacing - bubble.getMeasuredHeight() + pulse.getMeasuredHeight() / 2;
        }
        bubble.layout(bubbleX, bubbleY, bubbleX + bubble.getMeasuredWidth(), bubbleY + bubble.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean insideTouch = false;
        // Stops parents from intercepting, so the overlay receives the whole gesture.
        requestDisallowInterceptTouchEvent(true);
        if (!dismissing) {
            if (showPending) {
                // A touch before the hint is shown removes it at once, with no fade and no usage
                // event.
                removeHint();
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean hitPulse = isTouchInside(pulse, event);
                        boolean hitBubble = isTouchInside(bubble, event);
                        // Hit tests compare the event's coordinates with the children's layout
                        // bounds, which are in this view's coordinates.
                        insideTouch = hitPulse || hitBubble;

                        // Only hide if not modal or the touch ends inside the hint
                        if (!hint.modal || insideTouch) {
                            dismissing = true;
                            dismissWithAnimation();

                            // Record the action
                            UsageEvent.create(hitPulse ? UsageEvent.EventAction.hint_tap : UsageEvent.EventAction.hint_dismiss,
                                    UsageEvent.EventCategory.general)
                                    .set(UsageEvent.CommonEventData.type, hint.id)
                                    .submit();
                        }
                        // A tap on the pulse is passed on to the anchor
                        if (hitPulse) {
                            // The anchor's click runs even as the hint fades, so tapping the pulse
                            // also acts as tapping the anchor.
                            anchorView.performClick();
                        }
                        break;
                    default:
                        // With the bubble invisible there is nothing to fade, so the hint is
                        // removed at once.
                        if (bubble.getVisibility() == View.INVISIBLE) {
                            removeHint();
                        } else if (hint.modal || isTouchInside(pulse, event)) {
                            // Intercept all touches in modal, and intercept pulse touches in non-modal
                        } else {
                            // Remove hint and abort any further responses to touches
                            dismissWithAnimation();
                            // Returning here skips the consume-all below. A non-modal touch
                            // outside both pulse and bubble therefore passes to views underneath,
                            // while a touch on the bubble is still consumed.
                            return isTouchInside(bubble, event);
                        }
                        break;
                }
                // All other touches are consumed while the hint is showing
                insideTouch = true;
            }
        }
        // Once dismissing is set, this stays false, so touches pass through while the pulse fades.
        return insideTouch;
    }

    final void dismissWithAnimation() {
        dismissing = true;
        if (pulse == null || pulse.getVisibility() != View.VISIBLE) {
            removeHint();
        } else {
            pulse.setBackgroundResource(R.drawable.hint_pulse_fade_out);
            // pulseOpacity is scaled from 0–1 to an alpha of 0–255 and truncated. For example, 0.6
            // gives 153.
            pulse.getBackground().setAlpha((int) (hint.pulseOpacity * 255));
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            pulse.startAnimation(animation);
            // Removal is delayed to the fade's length through RemoveHintRunnable.
            FlipboardManager.instance.postDelayed(animation.getDuration(), new RemoveHintRunnable(this));
        }
    }

    final void removeHint() {
        // This is set before the parent check, so a pending ShowRunnable stays idle even if the
        // view was never attached.
        dismissed = true;
        FlipboardManager.markTiming("PulseHintView:dismiss");
        ViewGroup parent = (ViewGroup) getParent();
        // The parent check makes repeat calls harmless. Only the first call while attached records
        // the hint and clears the listener.
        if (parent != null) {
            clearAnimation();
            parent.removeView(this);
            // The second argument reports whether the bubble was visible at the moment of removal.
            hintManager.recordHintShown(hint, bubble != null && bubble.getVisibility() == View.VISIBLE, hintListener);
            hintListener = null;
        }
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as outside.
     */
    private static boolean isTouchInside(View v, MotionEvent event) {
        return event.getX() > v.getLeft() && event.getX() < v.getRight()
                && event.getY() > v.getTop() && event.getY() < v.getBottom();
    }

    /**
     * Removes the hint once the pulse has faded out.
     */
    static class RemoveHintRunnable implements Runnable {
        final PulseHintView hintView;

        RemoveHintRunnable(PulseHintView hintView) {
            this.hintView = hintView;
        }

        @Override
        public void run() {
            hintView.removeHint();
        }
    }

    /**
     * Reveals the pulse and bubble when run, and does nothing if the hint was already dismissed.
     */
    public static class ShowRunnable implements Runnable {
        final PulseHintView hintView;

        public ShowRunnable(PulseHintView pulseHintView) {
            this.hintView = pulseHintView;
        }

        @Override
        public void run() {
            Animation bubbleAnimation;

            if (!this.hintView.dismissed) {
                this.hintView.showPending = false;
                if (!this.hintView.hint.hidePulse) {
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(550);
                    // Fill-before holds the zero alpha until the 550 ms fade starts. Once that
                    // fade's duration has passed, StartPulseRunnable plays fade_in on the pulse.
                    animation.setFillBefore(true);
                    this.hintView.pulse.startAnimation(animation);
                    FlipboardManager.instance.postDelayed(animation.getDuration(), new StartPulseRunnable(this));
                    this.hintView.pulse.setVisibility(View.VISIBLE);
                    this.hintView.pulse.getBackground().setAlpha((int) (this.hintView.hint.pulseOpacity * 255.0f));
                }
                // The slide direction flips under right-to-left text. A left-side bubble slides in
                // with slide_in_right in left-to-right text and with slide_in_left in
                // right-to-left text.
                if (FlipboardUtil.isRtl()) {
                    bubbleAnimation = AnimationUtils.loadAnimation(this.hintView.activity, !this.hintView.bubbleLeft ? R.anim.slide_in_right : R.anim.slide_in_left);
                } else {
                    bubbleAnimation = AnimationUtils.loadAnimation(this.hintView.activity, this.hintView.bubbleLeft ? R.anim.slide_in_right : R.anim.slide_in_left);
                }
                bubbleAnimation.setDuration(550);
                bubbleAnimation.setFillBefore(true);
                this.hintView.bubble.startAnimation(bubbleAnimation);
                this.hintView.bubble.setVisibility(View.VISIBLE);
                // Modal hints dim the screen with the lightbox colour. Otherwise a black scrim
                // uses backgroundOpacity, so 0.5 gives alpha 127, and 0 sets no background.
                if (this.hintView.hint.modal) {
                    this.hintView.setBackgroundColor(this.hintView.getResources().getColor(R.color.lightboxColor));
                } else if (this.hintView.hint.backgroundOpacity > 0.0f) {
                    this.hintView.setBackgroundColor(Color.argb((int) (this.hintView.hint.backgroundOpacity * 255.0f), 0, 0, 0));
                }
            }
        }
    }

    static class StartPulseRunnable implements Runnable {
        final ShowRunnable showRunnable;

        StartPulseRunnable(ShowRunnable showRunnable) {
            this.showRunnable = showRunnable;
        }

        @Override
        public void run() {
            // Runs once the 550 ms entry fade has passed, following it with the fade_in animation.
            this.showRunnable.hintView.pulse.startAnimation(AnimationUtils.loadAnimation(this.showRunnable.hintView.activity, R.anim.fade_in));
        }
    }

    /**
     * Lets callers post a dismissal. It does nothing when the hint is no longer attached to a
     * parent.
     */
    public static class DismissRunnable implements Runnable {
        final PulseHintView hintView;

        public DismissRunnable(PulseHintView pulseHintView) {
            this.hintView = pulseHintView;
        }

        @Override
        public void run() {
            ViewGroup parent = (ViewGroup) this.hintView.getParent();
            if (parent != null) {
                PulseHintView pulseHintView = this.hintView;
                pulseHintView.dismissing = true;
                pulseHintView.dismissWithAnimation();
            }
        }
    }
}
