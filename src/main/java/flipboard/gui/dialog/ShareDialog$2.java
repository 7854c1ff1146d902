package flipboard.gui.dialog;

import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import flipboard.gui.FLLabelTextView;

import java.util.List;

/**
 * Adapter for share targets; items are expected to be ResolveInfo entries.
 */
class ShareDialog$2 extends BaseAdapter {
    final ShareDialog dialog;
    final List items;

    ShareDialog$2(final ShareDialog shareDialog, List list) {
        dialog = shareDialog;
        items = list;
    }

    @Override
    public Object getItem(int i) {
        return getResolveInfo(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    private ResolveInfo getResolveInfo(int i) {
        return (ResolveInfo) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ShareDialog$Holder holder;
        // Rows are inflated only when none is recycled; the holder keeps the looked-up views so
        // findViewById runs once per row.
        if(convertView == null) {
            convertView = View.inflate(dialog.activity, 2130903358, null);
            holder = new ShareDialog$Holder();
            holder.icon = (ImageView)convertView.findViewById(2131886935);
            holder.label = (FLLabelTextView)convertView.findViewById(2131886936);
            convertView.setTag(holder);
        }

        holder = (ShareDialog$Holder)convertView.getTag();
        // Icon and label are loaded on every bind from the package manager.
        holder.icon.setImageDrawable(this.getResolveInfo(i).loadIcon(dialog.activity.getPackageManager()));
        holder.label.setText(this.getResolveInfo(i).loadLabel(dialog.activity.getPackageManager()));
        return convertView;
    }
}
