/*
 * Row holder for shared feed items. The constructor binds feedItemView so the adapter can call
 * bindItem on it for any feed-item layout.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

class MessagesAdapter$FeedItemViewHolder extends RecyclerView.ViewHolder {
    ConversationFeedItemView feedItemView;

    public MessagesAdapter$FeedItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }

}
