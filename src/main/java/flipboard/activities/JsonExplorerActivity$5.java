package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.json.JsonSerializationWrapper;

/**
 * Background step that turns the object into JSON text and hands it to the main thread for
 * display.
 */
class JsonExplorerActivity$5 implements Runnable {
    final Object json;
    final JsonExplorerActivity activity;

    JsonExplorerActivity$5(JsonExplorerActivity activity, Object object) {
        this.activity = activity;
        this.json = object;
    }

    @Override
    public void run() {
        final String json = JsonSerializationWrapper.toJson(this.json);
        FlipboardManager.instance.runOnUiThread(new JsonExplorerActivity$5$1(this, json));
    }
}
