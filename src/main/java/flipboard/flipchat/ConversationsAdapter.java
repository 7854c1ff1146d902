/*
 * Supplies a RecyclerView with one row per entry in the package-visible conversations list, which
 * starts empty and is not filled in this class. getItemViewType picks a text row or an image row
 * from each conversation's last message, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the shared background, name and avatar, then the type-specific preview.
 * Each bound row gets a click listener that opens the conversation with a shared-element
 * transition of those three views, which needs the context to be an Activity.
 */
package flipboard.flipchat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter {

    /*package*/final Context context;

    private final LayoutInflater inflater;

    List<FLConversation> conversations;

    public ConversationsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        conversations = new ArrayList<>();
        // Stable ids let RecyclerView keep a row's view across list changes; getItemId supplies
        // them.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // FLConversation.hashCode hashes only the id string. So two conversation objects with the
        // same id, for example "a", map to the same item id, widened from int to long.
        return conversations.get(position).hashCode();
    }

    // 1 when the last message shares an item that has an image, 0 otherwise
    @Override
    public int getItemViewType(int position) {
        FLConversation conversation = conversations.get(position);
        if (conversation.lastMessage.feedItem == null || !conversation.lastMessage.feedItem.hasImage()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so the initial null is returned only for a type
        // this adapter never reports.
        ConversationsAdapter$BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new ConversationsAdapter$TextPreviewConversationViewHolder(inflater.inflate(R.layout.conversation_text_preview_row, parent, false));
                break;
            case 1:
                viewHolder = new ConversationsAdapter$ImagePreviewConversationViewHolder(inflater.inflate(R.layout.conversation_image_preview_row, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FLConversation conversation = conversations.get(position);
        ConversationsAdapter$BaseViewHolder baseHolder = (ConversationsAdapter$BaseViewHolder) holder;
        // The type is recomputed from the same conversation, so each cast below matches the holder
        // that onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case 0:
                ConversationsAdapter$TextPreviewConversationViewHolder textVH = (ConversationsAdapter$TextPreviewConversationViewHolder) holder;
                bindConversation(textVH, conversation);
                // Type 0 covers both a plain message and a shared item without an image. A plain
                // message shows its message text; a shared item shows its title.
                if (conversation.lastMessage.feedItem == null) {
                    textVH.lastMessage.setText(conversation.lastMessage.message);
                } else {
                    textVH.lastMessage.setText(conversation.lastMessage.feedItem.title);
                }
                break;
            case 1:
                ConversationsAdapter$ImagePreviewConversationViewHolder imageVH = (ConversationsAdapter$ImagePreviewConversationViewHolder) holder;
                bindConversation(imageVH, conversation);
                // Type 1 is only chosen when feedItem is non-null and has an image, so no null
                // check is needed here.
                imageVH.previewImage.setImage(conversation.lastMessage.feedItem.getImageUrl());
                break;

        }
        // A new listener replaces the previous one on every bind, so a recycled row opens the
        // conversation it now shows, not the one it showed before.
        holder.itemView.setOnClickListener(new OpenConversationClickListener(this, baseHolder, conversation));
    }

    /**
     * Both row types get the same color, name and avatar. getOnlyOtherParticipant runs twice,
     * rebuilding the participant list each time. A conversation with no participant besides the
     * current user throws here.
     */
    private static void bindConversation(ConversationsAdapter$BaseViewHolder viewHolder, FLConversation conversation) {
        viewHolder.background.setBackgroundColor(conversation.color);
        viewHolder.name.setText(conversation.getOnlyOtherParticipant().name);
        viewHolder.avatar.setImage(conversation.getOnlyOtherParticipant().avatar);
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Captures the adapter, holder and conversation at bind time. The adapter is used only for its
     * context.
     */
    static class OpenConversationClickListener implements View.OnClickListener {
      final ConversationsAdapter adapter;
      final ConversationsAdapter$BaseViewHolder holder;
      final FLConversation conversation;

      OpenConversationClickListener(ConversationsAdapter adapter, ConversationsAdapter$BaseViewHolder holder, FLConversation conversation) {
        this.adapter = adapter;
        this.holder = holder;
        this.conversation = conversation;
      }

      @Override
      public void onClick(View view) {
        // The three pairs mark the row's background, avatar and name as shared elements. The
        // transition animates only views in the started activity that carry the same transition
        // names. The casts require the adapter's context to be an Activity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)this.adapter.context, new Pair<View, String>(this.holder.background, "conversation_background"), new Pair<View, String>(this.holder.avatar, "conversation_avatar"), new Pair<View, String>(this.holder.name, "conversation_name"));
        ActivityCompat.startActivity((Activity)this.adapter.context, ConversationActivity.createIntent(this.adapter.context, this.conversation), options.toBundle());
      }
    }
}
