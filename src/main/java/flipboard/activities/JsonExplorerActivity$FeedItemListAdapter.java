/*
 * Turns a list of feed items into rows of the shared generic list layout. Each row shows the
 * item's image, its title and a line saying when it was created. Rows are reused through a holder
 * kept in the view's tag, so child views are looked up once per row.
 */
package flipboard.activities;

import flipboard.app.R;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.model.FeedItem;

import java.util.List;

class JsonExplorerActivity$FeedItemListAdapter extends JsonExplorerActivity$GenericListAdapter<FeedItem> {
    final JsonExplorerActivity activity;

    public JsonExplorerActivity$FeedItemListAdapter(JsonExplorerActivity activity, List<FeedItem> list) {
        super(activity, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonExplorerActivity$ViewHolder viewHolder;
        // A new row is inflated and its three child views cached in a holder stored as the tag. A
        // recycled row gets the holder back from its tag, so both paths fill the same fields.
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

        FeedItem feedItem = items.get(position);
        viewHolder.image.setImage(feedItem.getImage());
        viewHolder.name.setText(feedItem.getTitle());
        // Scales dateCreated from seconds to the milliseconds DateUtils expects. For example,
        // 1,500,000,000 becomes 1,500,000,000,000, and the long literal keeps the product in long
        // arithmetic.
        long dateCreated = feedItem.dateCreated * 1000L;
        // Flags of 0 give the date and FORMAT_SHOW_TIME gives the time, so the two are joined into
        // one line.
        String date = DateUtils.formatDateTime(activity, dateCreated, 0);
        String time = DateUtils.formatDateTime(activity, dateCreated, DateUtils.FORMAT_SHOW_TIME);
        String meta = String.format("created %s at %s", date, time);
        viewHolder.meta.setText(meta);
        return convertView;
    }
}
