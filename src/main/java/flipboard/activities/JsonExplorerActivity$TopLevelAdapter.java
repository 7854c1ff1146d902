/*
 * Renders the explorer's top menu, where each row stands for a display type rather than a data
 * object. Row content is read from the activity: the user's sections list, the activity's section
 * and the item found in it. Those fields must be set before the list is shown. Rows are reused
 * through a holder kept in the tag, as in the other list adapters.
 */
package flipboard.activities;

import flipboard.app.R;
import android.support.v4.content.res.ResourcesCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.List;

class JsonExplorerActivity$TopLevelAdapter extends JsonExplorerActivity$GenericListAdapter<JsonExplorerActivity$DisplayType> {
    final JsonExplorerActivity activity;

    public JsonExplorerActivity$TopLevelAdapter(JsonExplorerActivity activity, List<JsonExplorerActivity$DisplayType> displayTypes) {
        super(activity, displayTypes);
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
        JsonExplorerActivity$DisplayType displayType = getItem(position);
        // The activity builds this list with ITEM only when an item was found and SECTION only
        // when a section was found. That is why these branches can read feedItem2 and section
        // directly.
        switch (displayType) {
            case ALL_SECTIONS:
                viewHolder.name.setText("All Sections");
                int num = FlipboardManager.instance.user.sections.size();
                viewHolder.meta.setText(num + " Sections");
                // The sections entry has no image of its own, so a bundled icon is set as its
                // placeholder.
                viewHolder.image.setPlaceholder(ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.ic_sections_grey600_24dp, null));
                break;
            case SECTION:
                // As in the sections list, the cover item's image wins and the tocSection image is
                // the fallback.
                FeedItem fi = activity.section.coverItem;
                if (fi != null)
                    viewHolder.image.setImage(fi.getImage());
                else
                    viewHolder.image.setImage(activity.section.tocSection.getImage());
                viewHolder.name.setText(activity.section.getTitle());
                viewHolder.meta.setText(activity.section.getItems().size() + " items loaded");
                break;
            case ITEM:
                viewHolder.image.setImage(activity.feedItem2.getImage());
                viewHolder.name.setText(activity.feedItem2.getTitle());
                // Uses the same conversion as the item list: seconds are scaled to milliseconds,
                // then the date and the time are formatted separately and joined.
                long dateCreated = activity.feedItem2.dateCreated * 1000L;
                String date = DateUtils.formatDateTime(activity, dateCreated, 0);
                String time = DateUtils.formatDateTime(activity, dateCreated, DateUtils.FORMAT_SHOW_TIME);
                String meta = String.format("created %s at %s", date, time);
                viewHolder.meta.setText(meta);
                break;
        }
        return convertView;
    }
}
