// Stand-in for com.flipboard.bottomsheet.BottomSheetLayout (the app maker's own bottom sheet
// library, not fetched). A working bottom sheet: the layout's first child is the content; a
// sheet view shown with showWithSheetView slides up from the bottom to its peek position, can be
// dragged or expanded to its full height, and is dismissed by a tap outside it, by dragging it
// down or by dismissSheet(). State changes go to the state listener.
package com.flipboard.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * When a drag ends, settle() picks the sheet's resting place from its position alone and ignores
 * fling velocity, whereas the Flipboard library also weighs how fast the sheet was flung. For
 * example, with a peek of 300 and a full height of 800, releasing below 150 dismisses the sheet.
 * Releasing above 550 expands it, and anything in between returns it to the peek.
 */
public class BottomSheetLayout extends FrameLayout {
    private static final long ANIMATION_DURATION = 300;

    public enum State {
        HIDDEN,
        PREPARING,
        PEEKED,
        EXPANDED
    }

    /**
     * Listens to sheet state changes; the app implements it as onSheetStateChanged or as a.
     */
    public interface OnSheetStateChangeListener {
        default void onSheetStateChanged(State state) {
            a(state);
        }

        default void a(State state) {
        }
    }

    /**
     * Called with the progress (0 to 1) of the show animation, and again from 1 back to 0 as the
     * sheet hides.
     */
    public interface AnimationCallback {
        void animate(BottomSheetLayout bottomSheet, float ratio);
    }

    private final View dimView;
    private final int touchSlop;
    private final CopyOnWriteArraySet<OnSheetDismissedListener> onSheetDismissedListeners = new CopyOnWriteArraySet<>();
    private View sheetView;
    private State state = State.HIDDEN;
    private OnSheetStateChangeListener onSheetStateChangeListener;
    private ViewTransformer viewTransformer;
    /** The shown sheet's progress callback: it follows the sheet down again when it hides. */
    private AnimationCallback sheetProgressCallback;
    private float sheetTranslation;
    private float peekSheetTranslation = -1;
    private ValueAnimator currentAnimator;
    private float downY;
    private float downTranslation;
    private boolean dragging;

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dimView = new View(context);
        dimView.setBackgroundColor(Color.BLACK);
        dimView.setAlpha(0);
        dimView.setVisibility(INVISIBLE);
    }

    public boolean isSheetShowing() {
        return state != State.HIDDEN;
    }

    public State getState() {
        return state;
    }

    public View getSheetView() {
        return sheetView;
    }

    public void setOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        this.onSheetStateChangeListener = listener;
    }

    public void addOnSheetDismissedListener(OnSheetDismissedListener listener) {
        onSheetDismissedListeners.add(listener);
    }

    /**
     * How far the sheet rises when it peeks: its own height, or a third of the layout for a
     * sheet as tall as the layout.
     */
    public float getPeekSheetTranslation() {
        if (peekSheetTranslation >= 0) {
            return peekSheetTranslation;
        }
        if (sheetView == null) {
            return getHeight() / 3f;
        }
        return sheetView.getHeight() >= getHeight() ? getHeight() / 3f : sheetView.getHeight();
    }

    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
    }

    public void showWithSheetView(View sheetView) {
        showWithSheetView(sheetView, null, null);
    }

    /**
     * Shows the view as a sheet and lets it peek. The first callback follows the show animation;
     * the second runs once when it ends.
     */
    public void showWithSheetView(final View sheetView, final AnimationCallback progressCallback, final AnimationCallback endCallback) {
        if (state != State.HIDDEN) {
            dismissSheet(new Runnable() {
                @Override
                public void run() {
                    showWithSheetView(sheetView, progressCallback, endCallback);
                }
            });
            return;
        }
        setState(State.PREPARING);
        this.sheetView = sheetView;
        this.sheetProgressCallback = progressCallback;
        if (sheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        if (dimView.getParent() == null) {
            addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dimView.setVisibility(VISIBLE);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        ViewGroup.LayoutParams params = sheetView.getLayoutParams();
        LayoutParams sheetParams = new LayoutParams(
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(sheetView, sheetParams);
        setSheetTranslation(0);
        post(new Runnable() {
            @Override
            public void run() {
                // a dismissal begun before the sheet rose wins
                if (BottomSheetLayout.this.sheetView != sheetView || currentAnimator != null) {
                    return;
                }
                animateTo(getPeekSheetTranslation(), progressCallback, endCallback, new Runnable() {
                    @Override
                    public void run() {
                        setState(State.PEEKED);
                    }
                });
            }
        });
    }

    /**
     * Raises the sheet to its full height (expandSheet).
     */
    public void a() {
        if (sheetView == null) {
            return;
        }
        animateTo(getMaxSheetTranslation(), null, null, new Runnable() {
            @Override
            public void run() {
                setState(State.EXPANDED);
            }
        });
    }

    /**
     * Closes the sheet (dismissSheet).
     */
    public void c() {
        dismissSheet();
    }

    public void dismissSheet() {
        dismissSheet(null);
    }

    private void dismissSheet(final Runnable afterDismiss) {
        if (state == State.HIDDEN || sheetView == null) {
            return;
        }
        final View dismissedSheet = sheetView;
        final AnimationCallback progressCallback = sheetProgressCallback;
        AnimationCallback downCallback = progressCallback == null ? null : new AnimationCallback() {
            @Override
            public void animate(BottomSheetLayout bottomSheet, float ratio) {
                progressCallback.animate(bottomSheet, 1 - ratio);
            }
        };
        animateTo(0, downCallback, null, new Runnable() {
            @Override
            public void run() {
                removeView(dismissedSheet);
                if (sheetView == dismissedSheet) {
                    sheetView = null;
                    sheetProgressCallback = null;
                }
                dimView.setVisibility(INVISIBLE);
                dimView.setOnClickListener(null);
                setState(State.HIDDEN);
                for (OnSheetDismissedListener listener : onSheetDismissedListeners) {
                    listener.a(BottomSheetLayout.this);
                }
                if (afterDismiss != null) {
                    afterDismiss.run();
                }
            }
        });
    }

    private float getMaxSheetTranslation() {
        return sheetView == null ? 0 : Math.min(sheetView.getHeight(), getHeight());
    }

    private void animateTo(float target, final AnimationCallback progressCallback, final AnimationCallback endCallback, final Runnable onEnd) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(sheetTranslation, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator(1.6f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSheetTranslation((Float) animation.getAnimatedValue());
                if (progressCallback != null) {
                    progressCallback.animate(BottomSheetLayout.this, animation.getAnimatedFraction());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentAnimator == animator) {
                    currentAnimator = null;
                }
                if (canceled) {
                    return;
                }
                if (endCallback != null) {
                    endCallback.animate(BottomSheetLayout.this, 1f);
                }
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        currentAnimator = animator;
        animator.start();
    }

    private void setSheetTranslation(float translation) {
        sheetTranslation = translation;
        if (sheetView == null) {
            return;
        }
        float sheetHeight = sheetView.getHeight() > 0 ? sheetView.getHeight() : getHeight();
        sheetView.setTranslationY(sheetHeight - translation);
        float maxTranslation = getMaxSheetTranslation();
        View contentView = getChildCount() > 0 ? getChildAt(0) : null;
        float dimAlpha;
        if (viewTransformer != null) {
            if (contentView != null && contentView != dimView && contentView != sheetView) {
                viewTransformer.a(translation, maxTranslation, this, contentView);
            }
            dimAlpha = viewTransformer.a(translation, maxTranslation, getPeekSheetTranslation(), this);
        } else {
            dimAlpha = maxTranslation > 0 ? Math.min(translation / maxTranslation, 1f) * BaseViewTransformer.MAX_DIM_ALPHA : 0;
        }
        dimView.setAlpha(dimAlpha);
    }

    public void setDefaultViewTransformer(ViewTransformer transformer) {
        this.viewTransformer = transformer;
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (onSheetStateChangeListener != null) {
            onSheetStateChangeListener.onSheetStateChanged(newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (sheetView == null || state == State.HIDDEN || state == State.PREPARING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downTranslation = sheetTranslation;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOverSheet(downY) && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sheetView == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = downTranslation + (downY - event.getY());
                setSheetTranslation(Math.max(0, Math.min(translation, getMaxSheetTranslation())));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle();
                return true;
            default:
                return true;
        }
    }

    private boolean isOverSheet(float y) {
        return y >= getHeight() - sheetTranslation;
    }

    /**
     * After a drag the sheet snaps to the nearest of hidden, peeked and expanded.
     */
    private void settle() {
        float peek = getPeekSheetTranslation();
        float max = getMaxSheetTranslation();
        if (sheetTranslation < peek / 2) {
            dismissSheet();
        } else if (sheetTranslation > (peek + max) / 2) {
            a();
        } else {
            animateTo(peek, null, null, new Runnable() {
                @Override
                public void run() {
                    setState(State.PEEKED);
                }
            });
        }
    }
}
