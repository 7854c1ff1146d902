/*
 * Callback with the settled page's position and its item.
 */
package flipboard.gui;

/**
 * Told when a carousel settles on a page.
 */
public interface CarouselView$OnPageSelectedListener {
    void onPageSelected(int position, Object item);
}
