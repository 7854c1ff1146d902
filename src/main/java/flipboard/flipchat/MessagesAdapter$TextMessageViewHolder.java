/*
 * Row holder for plain text messages. The constructor binds content so the adapter can set the
 * text directly.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class MessagesAdapter$TextMessageViewHolder extends RecyclerView.ViewHolder {

    TextView content;

    public MessagesAdapter$TextMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);
    }
}
