/*
 * Feeds a conversation's messages to a RecyclerView and picks a row kind for each message.
 * getItemViewType maps a message to a code, and onCreateViewHolder inflates the layout for that
 * code. onBindViewHolder recomputes the code to fill the row: text rows get linkified text tinted
 * by the conversation color, and feed-item rows pass the item to their ConversationFeedItemView.
 * The messages list is package-visible and read on every call, so code that changes it must notify
 * the adapter.
 */
package flipboard.flipchat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.FLTextUtil;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final FLConversation conversation;

    /**
     * Indexes in this list are adapter positions; the list starts empty.
     */
    List<FLMessage> messages = new ArrayList<>();

    public MessagesAdapter(Context context, FLConversation conversation) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.conversation = conversation;
        // Stable ids come from getItemId, which hashes each message id.
        setHasStableIds(true);
    }

    /**
     * Codes are 1 for my text, 2 for others' text, 3 image, 4 post with image, 5 post without
     * image, 6 video, 7 audio, and 0 any other feed item. Checks run in this order, so an item
     * that is both image and video gets 3.
     */
    @Override
    public int getItemViewType(int position) {
        FLMessage message = messages.get(position);

        if (message.feedItem == null) {
            if (message.author.equals(FLParticipant.me())) {
                return 1;
            } else {
                return 2;
            }
        } else {
            if (message.feedItem.isImage()) {
                return 3;
            } else if (message.feedItem.isVideo()) {
                return 6;
            } else if (message.feedItem.isAudio()) {
                return 7;
            } else if (message.feedItem.isPost()) {
                if (message.feedItem.hasImage()) {
                    return 4;
                } else {
                    return 5;
                }
            } else {
                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every code that getItemViewType returns has a case below.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            // Code 0 reuses the own-message text layout, so the fallback row can show placeholder
            // text.
            case 0:
                holder = new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.message_text_mine, parent, false));
                break;

            case 1:
                holder = new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.message_text_mine, parent, false));
                break;

            case 2:
                holder = new MessagesAdapter$TextMessageViewHolder(inflater.inflate(R.layout.message_text_other, parent, false));
                break;

            case 3:
                holder = new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.message_feed_item_image, parent, false));
                break;

            case 4:
                holder = new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.message_feed_item_image_post, parent, false));
                break;

            case 5:
                holder = new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.message_feed_item_text_post, parent, false));
                break;

            case 6:
                holder = new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.message_feed_item_video, parent, false));
                break;

            case 7:
                holder = new MessagesAdapter$FeedItemViewHolder(inflater.inflate(R.layout.message_feed_item_audio, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FLMessage message = messages.get(position);

        // The code is recomputed from the same message, so it matches the holder created for this
        // position and the casts below hold.
        switch (getItemViewType(position)) {
            case 0:
                ((MessagesAdapter$TextMessageViewHolder) holder).content.setText("<Unsupported item type>: go bug kim about it");
                break;

            case 1:
            case 2:
                MessagesAdapter$TextMessageViewHolder textHolder = (MessagesAdapter$TextMessageViewHolder) holder;

                final int color;

                // The author test is the same one that chose code 1 or 2, so the base color
                // matches the layout; either base is then blended with the conversation's color.
                if (message.author.equals(FLParticipant.me())) {
                    color = AndroidUtil.blendColors(context.getResources().getColor(R.color.message_mine_base), conversation.color);
                } else {
                    color = AndroidUtil.blendColors(context.getResources().getColor(R.color.message_other_base), conversation.color);
                }

                textHolder.content.setText(FLTextUtil.linkifyWithColor(message.message, null, null, color));
                break;

            // Codes 3 to 7 land here; each row gets a new Section wrapping only its own item.
            default:
                MessagesAdapter$FeedItemViewHolder feedItemHolder = (MessagesAdapter$FeedItemViewHolder) holder;
                feedItemHolder.feedItemView.bindItem(new Section(message.feedItem), message.feedItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        // Turns each message id into a long through its hashCode, so a row's stable id stays fixed
        // as long as its message id does.
        return messages.get(position).id.hashCode();
    }

}
