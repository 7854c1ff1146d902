package flipboard.activities;

import android.view.View;

/**
 * Main-thread step: shows the JSON text and hides the spinner.
 */
class JsonExplorerActivity$5$1 implements Runnable {
    final JsonExplorerActivity$5 outer;
    final String json;

    JsonExplorerActivity$5$1(JsonExplorerActivity$5 outer, String json) {
        this.outer = outer;
        this.json = json;
    }

    @Override
    public void run() {
        JsonExplorerActivity activity = outer.activity;
        activity.json.setText(json);
        activity.json.setVisibility(View.VISIBLE);
        activity.loadingIndicator.setVisibility(View.GONE);
    }
}
