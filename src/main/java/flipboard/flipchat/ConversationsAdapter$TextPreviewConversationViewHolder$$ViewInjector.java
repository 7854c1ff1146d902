/*
 * Adds the last-message text of text rows to the base row binding. inject and reset each run the
 * base step first and then handle lastMessage.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ConversationsAdapter$TextPreviewConversationViewHolder$$ViewInjector<T extends ConversationsAdapter$TextPreviewConversationViewHolder>
  extends ConversationsAdapter$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    super.inject(finder, holder, source);
    // The text row layout must have a TextView at this id, or the lookup throws.
    holder.lastMessage = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.conversation_last_message, "field 'lastMessage'"), R.id.conversation_last_message, "field 'lastMessage'"));
  }

  @Override
  public void reset(T holder)
  {
    super.reset(holder);
    holder.lastMessage = null;
  }
}
