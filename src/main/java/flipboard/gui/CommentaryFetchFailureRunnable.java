/*
 * Hides the observer's view when a commentary fetch fails, leaving the list as it was.
 */
package flipboard.gui;

import android.view.View;

/**
 * Hides the loading spinner when the commentary could not be fetched; the list keeps what it
 * already shows.
 */
class CommentaryFetchFailureRunnable implements Runnable {
    final CommentaryFetchObserver observer;

    CommentaryFetchFailureRunnable(CommentaryFetchObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // Reads the observer's view at run time, and as a view call it has to run on the main
        // thread.
        observer.view.setVisibility(View.GONE);
    }
}
