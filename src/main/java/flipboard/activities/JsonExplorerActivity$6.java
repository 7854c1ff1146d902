package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

import flipboard.model.FeedItem;

/**
 * Item list: opens the tapped item in ITEM mode (groups then list their child items).
 */
class JsonExplorerActivity$6 implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity activity;

    JsonExplorerActivity$6(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // The "Section JSON" header row has no item.
        if (item instanceof FeedItem) {
            activity.startActivity(activity.createIntent(JsonExplorerActivity$DisplayType.ITEM, activity.sectionId, ((FeedItem) item).id));
        }
    }
}
