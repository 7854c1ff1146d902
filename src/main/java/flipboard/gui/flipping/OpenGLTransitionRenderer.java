/*
 * Holds the state that the text pages of a flip transition read to draw their labels: the icon
 * texture, its size and how much of the texture it covers. It also queues work that must wait
 * until no flip is running. runWhenIdle either posts the work at once or stores it. The transition
 * calls onFlipsIdle when its last flip ends, which posts everything stored, in order.
 */
package flipboard.gui.flipping;

import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the text pages of a flip transition read to draw their labels, and the work that has
 * to wait until no flip is running.
 */
public class OpenGLTransitionRenderer {
    final FlipTransitionBase transition;
    final GLSurfaceView surfaceView;
    /** textures[1] holds the arrow icon of the text pages. */
    final int[] textures = new int[2];
    /** Size of the arrow icon in pixels. */
    final Rect iconRect = new Rect();
    /** Part of the icon texture the icon fills (below 1 when padded to a power of two). */
    final PointF iconTexCoords = new PointF(1, 1);
    boolean supportsNpotTextures;

    /**
     * Guarded by its own lock, since runWhenIdle and onFlipsIdle may be called from different
     * threads.
     */
    private final List<Runnable> idleRunnables = new ArrayList<>();

    public OpenGLTransitionRenderer(FlipTransitionBase transition, GLSurfaceView surfaceView) {
        this.transition = transition;
        this.surfaceView = surfaceView;
    }

    /**
     * Runs the runnable on the main thread once no flip is running (at once when idle).
     */
    public final void runWhenIdle(Runnable runnable) {
        synchronized (idleRunnables) {
            // The running-flip check and the add happen under the same lock that onFlipsIdle
            // drains with, so a queued runnable is posted by the next drain.
            if (transition.getRunningFlips() > 0) {
                idleRunnables.add(runnable);
                return;
            }
        }
        // Posted rather than run, so the runnable always runs on the main thread and never inside
        // the caller's stack.
        transition.post(runnable);
    }

    /**
     * Called by the transition when its last running flip ended.
     */
    final void onFlipsIdle() {
        List<Runnable> runnables;
        synchronized (idleRunnables) {
            // Copies then clears under the lock and posts outside it, so no post happens while the
            // lock is held and each runnable is posted once.
            runnables = new ArrayList<>(idleRunnables);
            idleRunnables.clear();
        }
        for (Runnable runnable : runnables) {
            transition.post(runnable);
        }
    }
}
