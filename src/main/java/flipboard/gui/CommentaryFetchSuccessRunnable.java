/*
 * Hides the observer's view after a successful fetch; its body matches the failure runnable, so
 * only the outcome that posts it differs.
 */
package flipboard.gui;

import android.view.View;

/**
 * Hides the loading spinner once fresh commentary arrived. The item itself tells the list about
 * the change, which rebuilds it.
 */
class CommentaryFetchSuccessRunnable implements Runnable {
    final CommentaryFetchObserver observer;

    CommentaryFetchSuccessRunnable(CommentaryFetchObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // Changes visibility only, so it must run on the main thread.
        observer.view.setVisibility(View.GONE);
    }
}
