package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

/**
 * Top menu: opens the chosen view for the same section and item.
 */
class JsonExplorerActivity$4 implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity activity;
    final JsonExplorerActivity$TopLevelAdapter adapter;

    JsonExplorerActivity$4(JsonExplorerActivity activity, JsonExplorerActivity$TopLevelAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonExplorerActivity$DisplayType displayType = adapter.getItem(position);
        activity.startActivity(activity.createIntent(displayType, activity.sectionId, activity.feedItemId));
    }
}
