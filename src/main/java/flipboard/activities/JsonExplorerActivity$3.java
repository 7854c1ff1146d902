package flipboard.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import flipboard.service.Section;

/**
 * Opens a new explorer screen in SECTION mode for the tapped section. No feed item id is passed,
 * so that screen starts with none.
 */
class JsonExplorerActivity$3 implements AdapterView.OnItemClickListener {
    final JsonExplorerActivity activity;

    JsonExplorerActivity$3(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, JsonExplorerActivity.class);
        intent.putExtra("sectionId", ((Section) parent.getItemAtPosition(position)).tocSection.remoteid);
        intent.putExtra("displayType", JsonExplorerActivity$DisplayType.SECTION);
        activity.startActivity(intent);
    }
}
