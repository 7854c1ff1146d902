/*
 * Callback the swipe-up hint calls just before removing itself.
 */
package flipboard.gui;

public interface SwipeUpHintLayout$OnStopListener {
    void onStop();
}
