/*
 * One process-wide atomic counter of running flips, raised and lowered by FlipTransitionBase and
 * readable from any thread.
 */
package flipboard.gui.flipping;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Book-keeping shared by all flip views.
 */
public class FlipUtil {
    static final AtomicInteger activeFlips = new AtomicInteger();

    /**
     * Number of flips running in any flip view right now.
     */
    public static int getActiveFlipCount() {
        return activeFlips.get();
    }
}
