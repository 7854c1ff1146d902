/*
 * Feeds the horizontal friends list: each row shows one Friend's image and username, and a tap
 * reports that friend to the registered listener and adds one to the friend's tap count in the
 * owning FlipUIView. The counts map is shared with FlipUIView, which reads it to sort friends, and
 * every tap saves the whole map through the view's persister under the key friends_click_count.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Friend;

import java.util.ArrayList;
import java.util.List;

class FlipUIView$FriendsAdapter extends RecyclerView.Adapter {
    final FlipUIView view;
    /**
     * Starts empty, so getItemCount is zero until FlipUIView.setFriends replaces the list.
     */
    List<Friend> friends = new ArrayList<>();
    FlipUIView$OnFriendSelectedListener listener;
    private LayoutInflater inflater;

    public FlipUIView$FriendsAdapter(FlipUIView view, Context context) {
        this.view = view;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without attaching it to the parent, because RecyclerView adds item
        // views itself.
        return new FlipUIView$FriendsAdapter$ViewHolder(this, inflater.inflate(R.layout.flip_ui_friend_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        FlipUIView$FriendsAdapter$ViewHolder holder = (FlipUIView$FriendsAdapter$ViewHolder) viewHolder;
        holder.avatar.setImage(friends.get(i).image);
        holder.name.setText(friends.get(i).username);
        // The listener keeps the bound index, not the friend, so a tap reads whatever friends
        // holds at that index when the click happens.
        holder.itemView.setOnClickListener(new FriendClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    static class FriendClickListener implements View.OnClickListener {
        final FlipUIView$FriendsAdapter adapter;
        final int position;

        FriendClickListener(FlipUIView$FriendsAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.listener.onFriendSelected(adapter.friends.get(position));
            // An id with no entry counts as zero, and the pre-increment stores the new total; for
            // example, a stored 2 is saved as 3.
            int prevCount = adapter.view.friendClickCounts.containsKey(adapter.friends.get(position).id) ?
                    adapter.view.friendClickCounts.get(adapter.friends.get(position).id) : 0;
            adapter.view.friendClickCounts.put(adapter.friends.get(position).id, ++prevCount);
            adapter.view.persister.save("friends_click_count", adapter.view.friendClickCounts);
        }
    }
}
