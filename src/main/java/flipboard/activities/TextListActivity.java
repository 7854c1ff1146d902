/*
 * Base for generic layout screens that show one list of strings. A subclass calls addList once its
 * content view exists, then fills the adapter field, and receives taps through onRowClicked.
 */
package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import flipboard.app.R;

/**
 * A generic layout screen with one list of texts (adapter) in its content frame; tapping a row
 * calls onRowClicked with its position.
 */
abstract class TextListActivity extends GenericLayoutActivity {
    ArrayAdapter<String> adapter;

    /**
     * Adds the list to the content frame; emptyView (null for none) is shown instead while the
     * list is empty.
     */
    final void addList(TextView emptyView) {
        // The list starts empty, so rows appear only when a subclass adds to adapter; until then
        // the empty view, if any, is shown.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(this);
        if (emptyView != null) {
            list.setEmptyView(emptyView);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(position);
            }
        });
        ViewGroup frame = (ViewGroup) findViewById(R.id.content_frame);
        frame.addView(list);
        if (emptyView != null) {
            // The empty view must be in the frame as well, because the list only switches its
            // visibility.
            frame.addView(emptyView);
        }
    }

    /**
     * Position is the row's index in adapter.
     */
    abstract void onRowClicked(int position);
}
