package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

/**
 * Watches the section for the end of a fetch. Other messages are ignored.
 */
class JsonExplorerActivity$2 implements Observer {
    final JsonExplorerActivity activity;

    JsonExplorerActivity$2(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void update(Object observed, Object payload, Object param) {
        if ((Section$Message) payload == Section$Message.END_UPDATE) {
            // Observer callbacks may come from any thread, so the view work is posted to the main
            // thread.
            FlipboardManager.instance.runOnUiThread(new JsonExplorerActivity$2$1(this));
        }
    }
}
