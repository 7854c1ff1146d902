package flipboard.activities;

import android.view.View;

/**
 * Runs on the main thread after a section update ends. It hides the spinner and lists the
 * section's items as they are now.
 */
class JsonExplorerActivity$2$1 implements Runnable {
    final JsonExplorerActivity$2 observer;

    JsonExplorerActivity$2$1(JsonExplorerActivity$2 observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.activity.loadingIndicator.setVisibility(View.GONE);
        JsonExplorerActivity.accessShowFeedItems(observer.activity, observer.activity.section.getItems(),
                observer.activity.section.getTitle());
    }
}
