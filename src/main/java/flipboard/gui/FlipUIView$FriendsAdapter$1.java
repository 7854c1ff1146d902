package flipboard.gui;

import android.view.View;

/**
 * Holds the bound position, so it relies on the list not having changed since the row was bound.
 */
class FlipUIView$FriendsAdapter$1 implements View.OnClickListener {
    final FlipUIView$FriendsAdapter adapter;
    final int position;

    FlipUIView$FriendsAdapter$1(FlipUIView$FriendsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Needs a listener to have been set, or this throws.
        adapter.listener.onFriendSelected(adapter.friends.get(position));
        int prevCount = adapter.view.friendClickCounts.containsKey(adapter.friends.get(position).id) ?
                adapter.view.friendClickCounts.get(adapter.friends.get(position).id) : 0;
        // Pre-increment stores the count plus one. A first click stores 1.
        adapter.view.friendClickCounts.put(adapter.friends.get(position).id, ++prevCount);
        // Persists the whole map on every click, so the counts survive restarts.
        adapter.view.persister.save("friends_click_count", adapter.view.friendClickCounts);
    }
}
