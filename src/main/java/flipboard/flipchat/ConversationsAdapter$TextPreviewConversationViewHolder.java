/*
 * Holder for conversations shown with a text preview. The constructor passes the inflated row to
 * ButterKnife, which fills the base views and lastMessage.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class ConversationsAdapter$TextPreviewConversationViewHolder extends ConversationsAdapter$BaseViewHolder
{
    TextView lastMessage;

    public ConversationsAdapter$TextPreviewConversationViewHolder(View view)
  {
    super(view);
    ButterKnife.inject(this, view);
  }
}
