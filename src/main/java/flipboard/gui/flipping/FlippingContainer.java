/*
 * Holds one page of a flip view as a single child view that always fills the container. A child
 * generator lets the page view be rebuilt: ensureChild makes one only when there is none, and
 * regenerate always replaces it. Every change of child marks the page dirty so its picture is
 * taken again. The public flags and times are state that other flip code reads and sets.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one page of a flip view. The page view can be thrown away while the page is far from the
 * current one and made again by the container's generator.
 */
public class FlippingContainer extends ViewGroup {

    /**
     * Makes the page view of a container again.
     */
    public interface ChildGenerator {
        View createView();
    }

    /**
     * The only child; setChild keeps it the container's only view by removing the old one before
     * adding a new one.
     */
    private View child;
    final ChildGenerator generator;
    /** Whether the page content has been filled in. */
    public boolean populated;
    /** Whether the picture of the page is out of date. */
    public boolean dirty;
    /**
     * Set by regenerate to the time a fresh page view was put in.
     */
    public long lastUpdateTime;
    public long lastFlipTime;
    /** Whether the page scrolls sideways itself; a pager may take sideways drags of other pages. */
    public boolean scrollable;
    /** Whether this page is shown on screen now. */
    public boolean visible;

    public FlippingContainer(Context context, View child, ChildGenerator generator) {
        super(context);
        this.generator = generator;
        setChild(child);
    }

    public final View getChild() {
        return child;
    }

    final void setChild(View newChild) {
        // The old page view is removed before the new one is added, so the container never holds
        // two.
        if (child != null) {
            removeView(child);
        }
        child = newChild;
        if (newChild != null) {
            // A view can have only one parent, so the new child is taken out of any other group
            // before addView.
            if (newChild.getParent() != null) {
                ((ViewGroup) newChild.getParent()).removeView(newChild);
            }
            addView(newChild);
        }
        // Marked dirty even when the child is cleared to null, so the page picture is always taken
        // again.
        dirty = true;
    }

    /**
     * Makes the page view with the generator when the container has none.
     */
    public final void ensureChild() {
        // Does nothing when a view is already there or there is no generator. A null result from
        // the generator still goes through setChild and marks the page dirty.
        if (child == null && generator != null) {
            setChild(generator.createView());
        }
    }

    /**
     * Builds the page view again with the generator; a container without one keeps its view.
     */
    final void regenerate() {
        if (generator != null) {
            View newChild = generator.createView();
            // A null result keeps the current view and leaves lastUpdateTime as it was.
            if (newChild != null) {
                setChild(newChild);
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec size whatever the mode, so an AT_MOST 800 px spec still makes the
        // container 800 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (child != null) {
            // The child fills the container in its own coordinates: a container laid out from
            // l=100 to r=900 gives the child 0..800.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
