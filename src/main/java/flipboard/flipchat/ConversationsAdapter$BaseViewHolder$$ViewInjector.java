/*
 * Binds the three views that every conversation row shares, looking each one up by resource id in
 * the inflated row, and clears them again in reset. The image-row and text-row injectors call this
 * inject and reset first, then handle their own extra view.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class ConversationsAdapter$BaseViewHolder$$ViewInjector<T extends ConversationsAdapter$BaseViewHolder>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    // findRequiredView throws when the id is missing from the row layout, so both row layouts need
    // all three ids. castView also throws when the view found is not of the requested type.
    holder.background = ((View)finder.findRequiredView(source, R.id.conversation_row_background, "field 'background'"));
    holder.avatar = ((FLImageView)finder.castView((View)finder.findRequiredView(source, R.id.conversation_row_avatar, "field 'avatar'"), R.id.conversation_row_avatar, "field 'avatar'"));
    holder.name = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.conversation_row_name, "field 'name'"), R.id.conversation_row_name, "field 'name'"));
  }

  @Override
  public void reset(T holder)
  {
    holder.background = null;
    holder.avatar = null;
    holder.name = null;
  }
}
