package flipboard.flipchat;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

/**
 * Opens the conversation screen with a shared-element transition from the tapped row.
 */
class ConversationsAdapter$1 implements View.OnClickListener {
  final ConversationsAdapter adapter;
  final ConversationsAdapter$BaseViewHolder holder;
  final FLConversation conversation;

  ConversationsAdapter$1(ConversationsAdapter adapter, ConversationsAdapter$BaseViewHolder holder, FLConversation conversation) {
    this.adapter = adapter;
    this.holder = holder;
    this.conversation = conversation;
  }

  @Override
  public void onClick(View view) {
    // The adapter's context must be an Activity or this cast throws. The transition names must
    // match those on the target screen's views for the elements to animate.
    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)this.adapter.context, new Pair<View, String>(this.holder.background, "conversation_background"), new Pair<View, String>(this.holder.avatar, "conversation_avatar"), new Pair<View, String>(this.holder.name, "conversation_name"));
    ActivityCompat.startActivity((Activity)this.adapter.context, ConversationActivity.createIntent(this.adapter.context, this.conversation), options.toBundle());
  }
}
