package flipboard.activities;

import android.view.View;

/**
 * "Section JSON" button: opens the section's own data as JSON (ITEM mode without an item).
 */
class JsonExplorerActivity$1 implements View.OnClickListener {
    final JsonExplorerActivity activity;

    JsonExplorerActivity$1(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(activity.createIntent(JsonExplorerActivity$DisplayType.ITEM, activity.sectionId, null));
    }
}
