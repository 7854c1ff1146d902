/*
 * Receives the result of the explicit commentary fetch started by bind. It posts a success or
 * failure runnable to the UI thread, but only while the list is still attached; the result object
 * and the message are not used here.
 */
package flipboard.gui;

import android.view.View;

import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

class CommentaryFetchObserver implements Flap$CommentaryObserver {
    final CommentaryList list;
    /**
     * The progress indicator found in bind, kept for the posted runnables.
     */
    final View view;

    CommentaryFetchObserver(CommentaryList list, View view) {
        this.list = list;
        this.view = view;
    }

    @Override
    public void notifySuccess(Object result) {
        if (this.list.attached) {
            FlipboardManager.instance.runOnUiThread(new CommentaryFetchSuccessRunnable(this));
        }
    }

    @Override
    public void notifyFailure(String message) {
        if (this.list.attached) {
            FlipboardManager.instance.runOnUiThread(new CommentaryFetchFailureRunnable(this));
        }
    }
}
