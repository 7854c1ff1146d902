/*
 * Holder for conversations whose last message shares an item with an image. The constructor passes
 * the inflated row to ButterKnife, which fills the base views and previewImage.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;

class ConversationsAdapter$ImagePreviewConversationViewHolder extends ConversationsAdapter$BaseViewHolder
{
    FLImageView previewImage;

    public ConversationsAdapter$ImagePreviewConversationViewHolder(View view)
  {
    super(view);
    ButterKnife.inject(this, view);
  }
}
