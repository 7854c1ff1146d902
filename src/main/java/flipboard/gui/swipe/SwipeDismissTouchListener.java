/*
 * Turns mostly horizontal drags on a view into swipe-to-dismiss gestures. A down event picks the
 * view to move and records the start point: that is the callback's getChildAtPosition result, or
 * else the listener's own view. Moves past the touch slop that are mostly horizontal start a
 * swipe, slide that view and report drag progress. Up either dismisses it or springs it back. The
 * per-gesture fields (target, start point, swiping flag, velocity tracker) live from one down to
 * the following up or cancel, and are reset there.
 */
package flipboard.gui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets a view be swiped sideways and dismissed. The callback may hand over another view to move
 * (getChildAtPosition); each view is dismissed with its own callback as token, and only when the
 * touched view's callback allows that token.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * Follows a swipe: whether a view (given by its token) may go, and what happened.
     */
    public interface DismissCallback {
        /**
         * Asked once on release with the target's token. Returning false makes the view spring
         * back even after a long or fast swipe.
         */
        boolean canDismiss(Object token);

        /** The view with this token was swiped away and removed. */
        void onNotifyDismiss(Object token);

        /**
         * Called once when a drag is recognised as a swipe. It is paired with onEndUserInteraction
         * when the finger lifts or the gesture is cancelled.
         */
        void onBeginUserInteraction();

        void onEndUserInteraction();

        /** The view is dragged; slideRatio is how far, as a share of its width (0..1). */
        void onDragToPosition(boolean dismissRight, float slideRatio);

        /** The view the touch should move instead of the touched one, or null for the touched one. */
        View getChildAtPosition(MotionEvent motionEvent);
    }

    /**
     * Length in milliseconds of both the dismiss slide and the spring-back.
     */
    private static final long ANIMATION_TIME = 200;

    private final View view;
    private final DismissCallback callback;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * The view moved in the current gesture. It is null outside a gesture, so move and up events
     * with no preceding down are ignored.
     */
    private View target;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, DismissCallback callback) {
        this.view = view;
        this.callback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        slop = configuration.getScaledTouchSlop();
        // The platform's minimum fling speed is multiplied by sixteen, so only a fast flick
        // dismisses without passing half the width. Both limits are in pixels per second.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The token of a view: its callback when its parent is a swipeable layout, else this
     * listener's callback.
     */
    private Object tokenOf(View child) {
        if (child.getParent() instanceof SwipeableLinearLayout) {
            Object token = ((SwipeableLinearLayout) child.getParent()).getCallback(child);
            // A row that its swipeable parent has no callback for (getCallback returns null) falls
            // back to this listener's callback.
            if (token != null) {
                return token;
            }
        }
        return callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                View child = callback.getChildAtPosition(event);
                target = child != null ? child : view;
                // Raw screen coordinates are used, so the deltas stay correct while the target
                // itself is being translated under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                swiping = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Returning false lets the view's own touch handling, such as clicks, see the down
                // event as well.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || target == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe starts once horizontal travel exceeds the slop and vertical travel stays
                // under half of it. With slop 16, dx 30 and dy 10 starts a swipe, while dx 30 and
                // dy 20 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    if (view.getParent() != null) {
                        // From here on, the parent may no longer take the gesture over, for
                        // example to scroll.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    callback.onBeginUserInteraction();
                }
                if (swiping) {
                    target.setTranslationX(deltaX);
                    // The ratio is drag distance over target width, clamped to 1, and max(1, …)
                    // avoids dividing by zero before layout. For example, 150 px on a 600 px row
                    // gives 0.25.
                    float ratio = Math.min(1f, Math.abs(deltaX) / Math.max(1, target.getWidth()));
                    callback.onDragToPosition(deltaX > 0, ratio);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null || target == null) {
                    return false;
                }
                // Kept because the state is reset below. The return value tells whether this
                // gesture was consumed.
                boolean wasSwiping = swiping;
                if (swiping) {
                    float deltaX = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    // Velocity in pixels per second, capped at the platform maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    // Far means dragged past half the width, for example more than 300 px on a 600
                    // px row.
                    boolean far = Math.abs(deltaX) > target.getWidth() / 2;
                    // A fling only counts when its direction matches the drag direction, so
                    // flicking back toward the start never dismisses.
                    boolean flung = Math.abs(velocityX) >= minFlingVelocity && (velocityX > 0) == (deltaX > 0);
                    Object token = tokenOf(target);
                    // A cancel always springs back. An up dismisses when the drag went far or was
                    // flung and the callback accepts the target's token.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && (far || flung) && callback.canDismiss(token)) {
                        dismiss(target, deltaX > 0, token);
                    } else {
                        target.animate().translationX(0).setDuration(ANIMATION_TIME).setListener(null);
                        // Reporting a zero ratio resets the drag feedback along with the view.
                        callback.onDragToPosition(deltaX > 0, 0);
                    }
                    callback.onEndUserInteraction();
                }
                // Cleanup runs on every outcome. The tracker goes back to the platform pool, and
                // the null target blocks stray events until the next down.
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                target = null;
                return wasSwiping;
            }
            default:
                return false;
        }
    }

    /**
     * Slides the view a full width off the side it was dragged toward while fading it out. Then it
     * removes the view from its parent and reports the token to this listener's callback.
     */
    private void dismiss(final View dismissed, boolean right, final Object token) {
        dismissed.animate()
                .translationX(right ? dismissed.getWidth() : -dismissed.getWidth())
                .alpha(0)
                .setDuration(ANIMATION_TIME)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so that a later animation on the same view does
                        // not run this removal again.
                        dismissed.animate().setListener(null);
                        if (dismissed.getParent() instanceof ViewGroup) {
                            ((ViewGroup) dismissed.getParent()).removeView(dismissed);
                        }
                        callback.onNotifyDismiss(token);
                    }
                });
    }
}
