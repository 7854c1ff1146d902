package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;

/**
 * Binds the views shared by both conversation row kinds; the subclass injectors call this first.
 */
public class ConversationsAdapter$BaseViewHolder$$ViewInjector<T extends ConversationsAdapter$BaseViewHolder>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    holder.background = ((View)finder.findRequiredView(source, 2131886220, "field 'background'"));
    holder.avatar = ((FLImageView)finder.castView((View)finder.findRequiredView(source, 2131886222, "field 'avatar'"), 2131886222, "field 'avatar'"));
    holder.name = ((TextView)finder.castView((View)finder.findRequiredView(source, 2131886223, "field 'name'"), 2131886223, "field 'name'"));
  }

  @Override
  public void reset(T holder)
  {
    // Clears the references so the holder no longer points at the views.
    holder.background = null;
    holder.avatar = null;
    holder.name = null;
  }
}
