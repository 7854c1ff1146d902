/*
 * Supplies the count, item and id parts of BaseAdapter by reading the list passed in at
 * construction. Subclasses add getView and have the activity at hand for building rows.
 */
package flipboard.activities;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a fixed list of values; subclasses draw the rows.
 */
abstract class JsonExplorerActivity$GenericListAdapter<T> extends BaseAdapter {
    final JsonExplorerActivity activity;
    final List<T> items;

    JsonExplorerActivity$GenericListAdapter(JsonExplorerActivity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id names a row only while the list stays unchanged.
        return position;
    }
}
