/*
 * Holds what every flip view shares: an observer list that announces flip events with this view as
 * source, a lazily made OpenGL renderer, and two flip counters. Subclasses call flipStarted when a
 * flip begins and flipEnded when it lands; each pair also moves the process-wide count in
 * FlipUtil, and the last flipEnded tells the renderer that flipping has gone idle. Subclasses
 * supply the current page and its index.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import flipboard.toolbox.Observable$Proxy;
import flipboard.toolbox.Observer;

/**
 * Base of the views that flip between pages: counts flips, tells observers about them and keeps
 * the renderer of the flip pictures.
 */
public abstract class FlipTransitionBase extends ViewGroup {

    public enum Direction {
        NEXT, PREVIOUS
    }

    /**
     * The proxy notifies observers with this view as the source of every message.
     */
    private final Observable$Proxy<FlipTransitionBase, Object, Object> observers = new Observable$Proxy<>(this);
    private OpenGLTransitionRenderer renderer;
    /** Flips that have started and not yet finished. */
    private int runningFlips;
    /** Completed flips; owners read and reset it for usage counts. */
    public int flips;

    public FlipTransitionBase(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    @SuppressWarnings("unchecked")
    public void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    protected final void notifyObservers(Object message, Object data) {
        observers.notifyObservers(message, data);
    }

    /**
     * Index of the page shown now.
     */
    public abstract int getCurrentViewIndex();

    /**
     * The container of the page shown now, or null when there are no pages.
     */
    public abstract FlippingContainer getCurrentView();

    public final int getRunningFlips() {
        return runningFlips;
    }

    /**
     * Created on first use with its own GLSurfaceView; synchronized so concurrent callers all get
     * the same single renderer.
     */
    public final synchronized OpenGLTransitionRenderer getRenderer() {
        if (renderer == null) {
            renderer = new OpenGLTransitionRenderer(this, new GLSurfaceView(getContext()));
        }
        return renderer;
    }

    final void flipStarted() {
        // The per-view count and the global count rise together and fall together in flipEnded.
        runningFlips++;
        FlipUtil.activeFlips.incrementAndGet();
    }

    /**
     * A flip ended; returns true when it was the last one running.
     */
    final boolean flipEnded() {
        // The guard keeps both counts from going negative when flipEnded is called without a
        // matching flipStarted.
        if (runningFlips > 0) {
            runningFlips--;
            FlipUtil.activeFlips.decrementAndGet();
        }
        // Also true when nothing was running, so a stray call still reports idle and pokes the
        // renderer.
        if (runningFlips == 0) {
            if (renderer != null) {
                // The renderer is told only if it was ever created; flipEnded never creates it.
                renderer.onFlipsIdle();
            }
            return true;
        }
        return false;
    }
}
