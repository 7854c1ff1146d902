package flipboard.gui;

/**
 * Views shown as pages of a flip view; the flip view tells them about page movement and
 * visibility.
 */
public interface FLViewIntf {
    /**
     * A flip of this page starts (start true, duration 0 while dragging) or settles.
     */
    default void onPageOffsetChange(boolean start, int duration) {
    }

    /**
     * The page became visible or hidden; reason is a View visibility constant.
     */
    default void onVisibilityChange(boolean isVisible, int reason) {
    }

    /**
     * The flip view's current page changed; pageIndex is this page's distance from it (0 for
     * the current page).
     */
    default void onPageSelected(boolean selected, int pageIndex) {
    }
}
