/*
 * Adds the preview image of image rows to the base row binding. inject and reset each run the base
 * step first and then handle previewImage.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class ConversationsAdapter$ImagePreviewConversationViewHolder$$ViewInjector<T extends ConversationsAdapter$ImagePreviewConversationViewHolder>
  extends ConversationsAdapter$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T holder, Object source)
  {
    super.inject(finder, holder, source);
    // The image row layout must have a view of type FLImageView at this id, or the cast check
    // throws.
    holder.previewImage = ((FLImageView)finder.castView((View)finder.findRequiredView(source, R.id.conversation_preview_image, "field 'previewImage'"), R.id.conversation_preview_image, "field 'previewImage'"));
  }

  @Override
  public void reset(T holder)
  {
    super.reset(holder);
    holder.previewImage = null;
  }
}
