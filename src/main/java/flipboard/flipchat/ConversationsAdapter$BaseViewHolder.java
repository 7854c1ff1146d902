/*
 * Base holder for both conversation row types. Its three views are filled by the matching
 * injector, and the adapter reads them when binding and when animating a click.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import flipboard.gui.FLImageView;

abstract class ConversationsAdapter$BaseViewHolder extends RecyclerView.ViewHolder
{

    View background;

    FLImageView avatar;

    TextView name;

    public ConversationsAdapter$BaseViewHolder(View view) {
        super(view);
    }
}
