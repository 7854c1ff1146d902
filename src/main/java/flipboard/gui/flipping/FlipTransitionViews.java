/*
 * Pages are kept as FlippingContainers in flippableViews, all stacked at full size;
 * currentViewIndex picks the page shown and dragOffset shifts it along one axis, vertical on
 * phones. A drag is claimed in onInterceptTouchEvent or onTouchEvent, moves dragOffset, and on
 * release either starts a flip or bounces back, animating dragOffset to 0 in both cases. A flip
 * raises the running count, announces FLIP_WILL_COMPLETE, and on landing finishFlip counts it and
 * reports FLIP_FINISHED, then FLIPS_IDLE once no flip runs. updateVisiblePages and applyOffset
 * turn index and offset into visibility and translations.
 */
package flipboard.gui.flipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLViewIntf;
import flipboard.gui.item.FlipmagDetailViewTablet;

import java.util.ArrayList;
import java.util.List;

/**
 * A flip view of page views. The user drags the current page away (up on phones, sideways on
 * tablets) to flip to the next or previous page. Observers are told {@link Message}s with the
 * {@link FlipTransitionBase.Direction} of the flip.
 */
public class FlipTransitionViews extends FlipTransitionBase {

    public enum Message {
        /** A released flip will land on the new page. */
        FLIP_WILL_COMPLETE,
        /** A flip landed on its page. */
        FLIP_FINISHED,
        /** No flip is running any more. */
        FLIPS_IDLE,
        /** The user flipped on from the last page. */
        FLIP_NEXT_TO_LOAD_MORE
    }

    /**
     * Milliseconds the settle animation takes after release, for both flips and bounces.
     */
    private static final int FLIP_DURATION = 300;

    /**
     * List order is page order; each container is also added as a child view, and the two must be
     * changed together.
     */
    final List<FlippingContainer> flippableViews = new ArrayList<>();
    /**
     * Zero while there are no pages; the mutators keep it inside the list otherwise.
     */
    int currentViewIndex;
    private boolean shouldHaveFlipToRefresh = true;
    /**
     * Fixed at construction: true moves pages along Y, false along X.
     */
    final boolean vertical;

    /**
     * Pixels a finger must travel along the axis before the motion counts as a drag.
     */
    private final int touchSlop;
    /**
     * Pixels per second a release must exceed to count as a fling.
     */
    private final int minFlingVelocity;
    /**
     * Where the gesture went down; every drag distance is measured from this point.
     */
    private float downX;
    private float downY;
    private boolean dragging;
    /** Offset of the drag in pixels; negative moves towards the next page. */
    private float dragOffset;
    /**
     * Obtained on the first tracked event and recycled on up or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * The settle animation running now, or null when none runs.
     */
    private ValueAnimator animator;

    public FlipTransitionViews(Context context) {
        super(context);
        vertical = FlipboardApplication.instance.isPhone();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public final List<FlippingContainer> getFlippableViews() {
        return flippableViews;
    }

    public final int getNumberOfPages() {
        return flippableViews.size();
    }

    @Override
    public final int getCurrentViewIndex() {
        return currentViewIndex;
    }

    /**
     * The container of the current page, or null when there are no pages.
     */
    @Override
    public final FlippingContainer getCurrentView() {
        return currentViewIndex >= 0 && currentViewIndex < flippableViews.size() ? flippableViews.get(currentViewIndex) : null;
    }

    /**
     * The page view at index, or null.
     */
    public final View getPage(int index) {
        return index >= 0 && index < flippableViews.size() ? flippableViews.get(index).getChild() : null;
    }

    public final boolean isFlipping() {
        return dragging || getRunningFlips() > 0;
    }

    public final void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        this.shouldHaveFlipToRefresh = shouldHaveFlipToRefresh;
    }

    /**
     * Adds a page at index (-1 appends). A page put before the current one keeps the current page on
     * screen.
     */
    public void addPage(int index, View page, FlippingContainer.ChildGenerator generator) {
        FlippingContainer container = new FlippingContainer(getContext(), page, generator);
        container.populated = true;
        // An index out of range appends: index 5 with 3 pages becomes 3.
        if (index < 0 || index > flippableViews.size()) {
            index = flippableViews.size();
        }
        boolean wasEmpty = flippableViews.isEmpty();
        flippableViews.add(index, container);
        addView(container);
        // Keeps the same page on screen: with current 2, inserting at 1 moves current to 3; into
        // an empty list current stays 0.
        if (!wasEmpty && index <= currentViewIndex) {
            currentViewIndex++;
        }
        updateVisiblePages();
        if (wasEmpty) {
            // Pages are told which one is selected only when the first page arrives; later
            // additions do not notify.
            notifyPagesSelected();
        }
    }

    public final void removePageAt(int index) {
        if (index < 0 || index >= flippableViews.size()) {
            return;
        }
        FlippingContainer container = flippableViews.remove(index);
        removeView(container);
        // Removing a page before the current one, or the last page while it was current, moves the
        // index back one: current 3 after removing index 1 becomes 2; Math.max keeps it at 0 when
        // the list empties.
        if (index < currentViewIndex || currentViewIndex >= flippableViews.size()) {
            currentViewIndex = Math.max(0, currentViewIndex - 1);
        }
        updateVisiblePages();
    }

    /**
     * Removes the page whose view is page.
     */
    public final void removePage(View page) {
        for (int i = 0; i < flippableViews.size(); i++) {
            // Matches by identity and removes only the first match; a page not found is ignored.
            if (flippableViews.get(i).getChild() == page) {
                removePageAt(i);
                return;
            }
        }
    }

    public final void replaceFirstPage(View page) {
        if (flippableViews.isEmpty()) {
            addPage(0, page, null);
        } else {
            flippableViews.get(0).setChild(page);
            updateVisiblePages();
        }
    }

    /**
     * Jumps to the page at index without a flip.
     */
    public final void setCurrentViewIndex(int index) {
        if (flippableViews.isEmpty()) {
            // With no pages the index is reset silently, without telling any page.
            currentViewIndex = 0;
            return;
        }
        // Clamped into range: 10 with 4 pages gives 3, -2 gives 0; pages are notified even when
        // the index did not change.
        currentViewIndex = Math.max(0, Math.min(index, flippableViews.size() - 1));
        dragOffset = 0;
        updateVisiblePages();
        notifyPagesSelected();
    }

    /**
     * Flips back to the first page.
     */
    public final void flipToStart() {
        jumpTo(0, Direction.PREVIOUS);
    }

    /**
     * Flips on to the last page and returns its index.
     */
    public final int flipToEnd() {
        int last = Math.max(0, flippableViews.size() - 1);
        jumpTo(last, Direction.NEXT);
        return last;
    }

    private void jumpTo(int index, Direction direction) {
        // No flip, no counts and no messages when there are no pages or the target is already
        // current.
        if (flippableViews.isEmpty() || index == currentViewIndex) {
            return;
        }
        // Counted as running before observers hear of it, and the index is set before finishFlip,
        // so FLIP_FINISHED already sees the new page; the jump has no animation and finishes at
        // once.
        flipStarted();
        notifyObservers(Message.FLIP_WILL_COMPLETE, direction);
        currentViewIndex = index;
        dragOffset = 0;
        updateVisiblePages();
        finishFlip(direction);
    }

    /**
     * Puts back a page that is being dragged.
     */
    public final void resetFlip() {
        if (animator != null) {
            // Cancelling an animator also delivers onAnimationEnd, so the end action set in
            // animateOffset still runs, and a pending flip still finishes, before the page is put
            // back.
            animator.cancel();
        }
        dragging = false;
        setPagePosition(0);
    }

    /**
     * Moves the current page by offset pixels along the flip axis (0 puts it in place).
     */
    public final void setPagePosition(int offset) {
        // Negative moves towards the next page, positive towards the previous one.
        dragOffset = offset;
        updateVisiblePages();
    }

    /**
     * Builds the views of the pages again with their generators.
     */
    public final void refreshViews() {
        for (FlippingContainer container : flippableViews) {
            container.regenerate();
        }
        updateVisiblePages();
    }

    /**
     * The pages were filled in or changed: shows them again.
     */
    public final void updateChildren() {
        updateVisiblePages();
        requestLayout();
        invalidate();
    }

    /**
     * Shows the current page (and the one being dragged into view) and hides the rest, telling the
     * pages which one is selected.
     */
    public final void updateVisiblePages() {
        for (int i = 0; i < flippableViews.size(); i++) {
            FlippingContainer container = flippableViews.get(i);
            // The neighbour is shown only while the page is off its place: the next page for a
            // negative offset, the previous for a positive one.
            boolean show = i == currentViewIndex || (dragOffset != 0 && i == neighbourIndex());
            boolean wasVisible = container.visible;
            container.visible = show;
            container.setVisibility(show ? VISIBLE : INVISIBLE);
            View child = container.getChild();
            // Only pages that implement FLViewIntf are told, and only when their visibility
            // actually changed.
            if (child instanceof FLViewIntf && wasVisible != show) {
                ((FLViewIntf) child).onVisibilityChange(show, show ? VISIBLE : INVISIBLE);
            }
        }
        applyOffset();
    }

    private void notifyPagesSelected() {
        for (int i = 0; i < flippableViews.size(); i++) {
            View child = flippableViews.get(i).getChild();
            if (child instanceof FLViewIntf) {
                ((FLViewIntf) child).onPageSelected(i == currentViewIndex, i - currentViewIndex);
            }
        }
    }

    private int neighbourIndex() {
        // With an offset of 0 this yields the previous index, so callers check the offset first;
        // the result can be -1 or past the end.
        return dragOffset < 0 ? currentViewIndex + 1 : currentViewIndex - 1;
    }

    private void applyOffset() {
        FlippingContainer current = getCurrentView();
        if (current == null) {
            return;
        }
        // Zero before layout, which would place the neighbour on top of the current page.
        int size = vertical ? getHeight() : getWidth();
        setAxis(current, dragOffset);
        int neighbour = neighbourIndex();
        if (dragOffset != 0 && neighbour >= 0 && neighbour < flippableViews.size()) {
            FlippingContainer next = flippableViews.get(neighbour);
            next.setVisibility(VISIBLE);
            // The neighbour sits one page length away, edge to edge: height 1000 and offset -300
            // put the current page at -300 and the next at 700; offset 200 puts the previous one
            // at -800.
            setAxis(next, dragOffset < 0 ? dragOffset + size : dragOffset - size);
        }
    }

    private void setAxis(View view, float offset) {
        if (vertical) {
            view.setTranslationY(offset);
            // The other axis is zeroed so a page never keeps a stray translation there.
            view.setTranslationX(0);
        } else {
            view.setTranslationX(offset);
            view.setTranslationY(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Down is never intercepted, so child views still get taps; tracking starts here so
            // the velocity covers the whole gesture.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                trackVelocity(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float along = vertical ? event.getY() - downY : event.getX() - downX;
                float across = vertical ? event.getX() - downX : event.getY() - downY;
                // Claims the gesture only when the motion along the flip axis passes the slop,
                // beats the motion across it, and no flip is running; returning true sends the
                // rest of the gesture to onTouchEvent.
                if (Math.abs(along) > touchSlop && Math.abs(along) > Math.abs(across) && getRunningFlips() == 0) {
                    dragging = true;
                    trackVelocity(event);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is tracked here, including the ones after interception.
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float along = vertical ? event.getY() - downY : event.getX() - downX;
                // Reached when no child took the down event; here only slop and running flips are
                // checked, not the cross-axis motion.
                if (!dragging && Math.abs(along) > touchSlop && getRunningFlips() == 0) {
                    dragging = true;
                }
                if (dragging) {
                    // Past the ends the page only follows the finger half way.
                    boolean pastEnd = (along < 0 && currentViewIndex >= flippableViews.size() - 1) || (along > 0 && currentViewIndex <= 0);
                    // On the last page a 200-pixel drag towards next gives an offset of -100.
                    dragOffset = pastEnd ? along / 2 : along;
                    updateVisiblePages();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Units of 1000 give pixels per second, the same units as minFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    // A cancelled gesture counts as zero velocity, so only the distance dragged
                    // decides.
                    release(event.getActionMasked() == MotionEvent.ACTION_CANCEL ? 0 : velocity);
                }
                // Recycled after every up or cancel, dragging or not, and obtained afresh by the
                // next event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The finger let go: the page flips on when dragged a quarter of the way or flung, else it
     * goes back.
     */
    private void release(float velocity) {
        int size = vertical ? getHeight() : getWidth();
        boolean towardsNext = dragOffset < 0;
        // With height 1000, a drag of -300 passes the quarter of 250 and is far; a drag of -100
        // flung at -2000 pixels per second towards next is also far, while a fling against the
        // drag direction does not count.
        boolean far = Math.abs(dragOffset) > size / 4f || (Math.abs(velocity) > minFlingVelocity && (velocity < 0) == towardsNext);
        final Direction direction = towardsNext ? Direction.NEXT : Direction.PREVIOUS;
        // May be -1 or the page count; the bounds are checked below.
        int target = towardsNext ? currentViewIndex + 1 : currentViewIndex - 1;
        // a flipmag flips through its own pages first; past its last (or first) page the flip
        // moves to the next (or previous) page of this view
        View page = getPage(currentViewIndex);
        final FlipmagDetailViewTablet flipmag = page instanceof FlipmagDetailViewTablet ? (FlipmagDetailViewTablet) page : null;
        // Set to -1 when the page is not a flipmag, which makes inFlipmag false.
        final int flipmagTarget = flipmag == null ? -1 : flipmag.getCurrentViewIndex() + (towardsNext ? 1 : -1);
        final boolean inFlipmag = dragOffset != 0 && far && flipmagTarget >= 0 && flipmagTarget < flipmag.getNumberOfPages();
        if (inFlipmag || (dragOffset != 0 && far && target >= 0 && target < flippableViews.size())) {
            flipStarted();
            if (inFlipmag) {
                flipmag.setNextViewIndex(flipmagTarget);
            } else {
                // the target page is current from here on (observers of FLIP_WILL_COMPLETE read it);
                // the offset is taken relative to it, so nothing moves on screen
                currentViewIndex = target;
                // Height 1000 and offset -300 towards next: the next page becomes current at
                // offset 700, where it already sat as neighbour, and then animates to 0.
                dragOffset += towardsNext ? size : -size;
                updateVisiblePages();
            }
            notifyObservers(Message.FLIP_WILL_COMPLETE, direction);
            animateOffset(0, new Runnable() {
                @Override
                public void run() {
                    dragOffset = 0;
                    // Clears every container, since applyOffset only moves the current page and
                    // its neighbour and the page left behind still holds its translation.
                    resetTranslations();
                    updateVisiblePages();
                    if (inFlipmag) {
                        // The flipmag's own index is set only after the animation has landed.
                        flipmag.setCurrentViewIndex(flipmagTarget);
                    }
                    finishFlip(direction);
                }
            });
        } else {
            // A far drag past the last page asks observers to load more; a far pull before the
            // first page triggers onFlipToRefresh only when enabled. Either way the page bounces
            // back with no flip counted.
            if (dragOffset != 0 && far && towardsNext && target >= flippableViews.size()) {
                notifyObservers(Message.FLIP_NEXT_TO_LOAD_MORE, direction);
            } else if (dragOffset != 0 && far && !towardsNext && target < 0 && shouldHaveFlipToRefresh) {
                onFlipToRefresh();
            }
            animateOffset(0, new Runnable() {
                @Override
                public void run() {
                    dragOffset = 0;
                    resetTranslations();
                    updateVisiblePages();
                }
            });
        }
    }

    /**
     * The user pulled the first page down past the start (only when flip to refresh is on).
     */
    protected void onFlipToRefresh() {
    }

    private void resetTranslations() {
        for (FlippingContainer container : flippableViews) {
            container.setTranslationX(0);
            container.setTranslationY(0);
        }
    }

    private void animateOffset(float to, final Runnable end) {
        // A cancelled animation still runs its end action, so any flip it was landing finishes
        // first.
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so the page moves on from where the finger left it.
        animator = ValueAnimator.ofFloat(dragOffset, to);
        animator.setDuration(FLIP_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dragOffset = (Float) animation.getAnimatedValue();
                // Only translations change per frame; visibility is recomputed in the end action.
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the end action runs, so that action may start a new animation.
                animator = null;
                end.run();
            }
        });
        animator.start();
    }

    private void finishFlip(Direction direction) {
        // Counts completed flips and stamps the page now current with the time it was flipped to.
        flips++;
        FlippingContainer current = getCurrentView();
        if (current != null) {
            current.lastFlipTime = System.currentTimeMillis();
        }
        notifyObservers(Message.FLIP_FINISHED, direction);
        // Pages are told the new selection, and FLIPS_IDLE goes out, only when the last running
        // flip has landed.
        if (flipEnded()) {
            notifyPagesSelected();
            notifyObservers(Message.FLIPS_IDLE, direction);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (FlippingContainer container : flippableViews) {
            // Every page is measured exactly at the full size of this view, whatever the mode of
            // the incoming specs.
            container.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (FlippingContainer container : flippableViews) {
            // All pages share one full-size rectangle; they differ on screen only by translation.
            container.layout(0, 0, r - l, b - t);
        }
    }
}
