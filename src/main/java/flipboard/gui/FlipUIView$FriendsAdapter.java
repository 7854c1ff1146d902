package flipboard.gui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import flipboard.model.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the horizontal friends list. It starts empty until setFriends supplies data, and it
 * reads click counts back through view.
 */
class FlipUIView$FriendsAdapter extends RecyclerView.Adapter {
    final FlipUIView view;
    List<Friend> friends = new ArrayList<>();
    FlipUIView$OnFriendSelectedListener listener;
    private LayoutInflater inflater;

    public FlipUIView$FriendsAdapter(FlipUIView view, Context context) {
        this.view = view;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false keeps the row unattached so RecyclerView can attach it itself.
        return new FlipUIView$FriendsAdapter$ViewHolder(this, inflater.inflate(2130903183, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FlipUIView$FriendsAdapter$ViewHolder holder = (FlipUIView$FriendsAdapter$ViewHolder) viewHolder;
        holder.avatar.setImage(friends.get(i).image);
        holder.name.setText(friends.get(i).username);
        // Makes a new listener on each bind so the click carries the current position.
        holder.itemView.setOnClickListener(new FlipUIView$FriendsAdapter$1(this, i));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }
}
