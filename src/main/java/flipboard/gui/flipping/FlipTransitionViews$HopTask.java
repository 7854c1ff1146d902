/*
 * Runnable posted to a flip view to give the current page a short hop: lift the page, then drop it
 * back after 300 ms, unless cancelled first.
 */
package flipboard.gui.flipping;

/**
 * A scheduled hop: the current page of a flip view lifts a little and falls back, to show that it
 * can be flipped. Cancelled as soon as the user touches the view.
 */
public class FlipTransitionViews$HopTask implements Runnable {
    private final FlipTransitionViews views;
    private boolean cancelled;

    public FlipTransitionViews$HopTask(FlipTransitionViews views) {
        this.views = views;
    }

    @Override
    public void run() {
        // Hops only when no flip runs and a next page exists; on the last page there is nothing to
        // hint at.
        if (!cancelled && views.getRunningFlips() == 0 && views.getCurrentViewIndex() < views.getNumberOfPages() - 1) {
            // An eighth of the flip axis, negative so the page moves towards the next one: a view
            // 800 pixels high lifts by -100.
            final int lift = -(views.vertical ? views.getHeight() : views.getWidth()) / 8;
            views.setPagePosition(lift);
            views.postDelayed(new Runnable() {
                @Override
                public void run() {
                    views.setPagePosition(0);
                }
            }, 300);
        }
    }

    public final void cancel() {
        // The flag makes any later run do nothing, and removeCallbacks drops this task if it is
        // still queued on the view.
        cancelled = true;
        views.removeCallbacks(this);
    }
}
