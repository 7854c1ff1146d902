/*
 * Shows each section in a list as a row with a picture, its title and how many items are loaded.
 * Rows are reused the same way as in the feed item adapter.
 */
package flipboard.activities;

import flipboard.app.R;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.List;

class JsonExplorerActivity$SectionListAdapter extends JsonExplorerActivity$GenericListAdapter<Section> {
    final JsonExplorerActivity activity;

    public JsonExplorerActivity$SectionListAdapter(JsonExplorerActivity activity, List<Section> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonExplorerActivity$ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new JsonExplorerActivity$ViewHolder((byte) 0);
            convertView = activity.getLayoutInflater().inflate(R.layout.generic_list_item, null);
            viewHolder.image = (FLImageView) convertView.findViewById(R.id.generic_list_item_image);
            viewHolder.name = (FLTextIntf) convertView.findViewById(R.id.generic_list_item_name);
            viewHolder.meta = (FLTextIntf) convertView.findViewById(R.id.generic_list_item_meta);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (JsonExplorerActivity$ViewHolder) convertView.getTag();
        }
        Section section = items.get(position);

        // The cover item's image is preferred. Without a cover item, the row falls back to the
        // image of the section's tocSection.
        FeedItem fi = section.coverItem;
        if (fi != null)
            viewHolder.image.setImage(fi.getImage());
        else
            viewHolder.image.setImage(section.tocSection.getImage());
        viewHolder.name.setText(section.getTitle());
        int num = section.getItems().size();
        // An empty section shows a prompt rather than "0 items loaded", because opening it in
        // SECTION mode fetches items when none are loaded.
        if (num == 0)
            viewHolder.meta.setText("Select to fetch new items");
        else
            viewHolder.meta.setText(num + " items loaded");
        return convertView;
    }
}
