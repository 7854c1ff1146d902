/*
 * Holds one friend row's avatar and name views, bound from the inflated item view at construction,
 * and the adapter that created the row.
 */
package flipboard.gui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

class FlipUIView$FriendsAdapter$ViewHolder extends RecyclerView.ViewHolder {
    FLImageView avatar;
    FLTextView name;
    final FlipUIView$FriendsAdapter adapter;

    public FlipUIView$FriendsAdapter$ViewHolder(FlipUIView$FriendsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        ButterKnife.inject(this, itemView);
    }
}
