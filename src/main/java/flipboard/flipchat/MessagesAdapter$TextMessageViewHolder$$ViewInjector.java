/*
 * Binds the holder's content field to the message_content TextView, which every text-message
 * layout must contain, and nulls it on reset.
 */
package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import flipboard.app.R;

public class MessagesAdapter$TextMessageViewHolder$$ViewInjector<T extends MessagesAdapter$TextMessageViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.content = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.message_content, "field 'content'"), R.id.message_content, "field 'content'");
  }

  @Override public void reset(T target) {
    target.content = null;
  }
}
