/*
 * Feeds the daydream settings list with two fixed rows: a description row at position 0 and an
 * update-frequency header at position 1. The header's subtitle shows the label of the activity's
 * current updateType. Each row has its own view type, so a recycled view is only ever reused for
 * the same kind of row.
 */
package flipboard.activities;

import flipboard.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.gui.FLTextIntf;

class FlipboardDreamSettings$Adapter extends BaseAdapter {
        final FlipboardDreamSettings settings;

        FlipboardDreamSettings$Adapter(FlipboardDreamSettings settings) {
            super();
            this.settings = settings;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // No row has a data object. Clicks are told apart by position and view type instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the description and any other position is the header.
            // FlipboardDreamSettings.onItemClick uses this type to ignore the description row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                // Only the description row reuses convertView. It is safe because the view type
                // ensures it was a description row.
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = settings.getLayoutInflater().inflate(R.layout.dream_settings_description_row, parent, false);
                }
                FLTextIntf description = (FLTextIntf) view.findViewById(R.id.settings_description);
                description.setText("");
            } else if (position == 1) {
                // The header is inflated again on every call and ignores convertView, so it always
                // reflects the current updateType.
                view = settings.getLayoutInflater().inflate(R.layout.dream_settings_header_row, parent, false);
                FLTextIntf title = (FLTextIntf) view.findViewById(R.id.header);
                FLTextIntf subtitle = (FLTextIntf) view.findViewById(R.id.subtitle);
                title.setText(settings.getResources().getString(R.string.dream_settings_update_header));
                // The label is chosen by the enum ordinal, so updateLabelIds must list labels in
                // the enum's declaration order. For example, ordinal 1 picks the second id.
                subtitle.setText(settings.getResources().getString(settings.updateLabelIds[settings.updateType.ordinal()]));
                subtitle.setVisibility(View.VISIBLE);
            } else {
                // With a count of 2 this branch is never reached by the list.
                view = convertView;
            }
            return view;
        }
    }
