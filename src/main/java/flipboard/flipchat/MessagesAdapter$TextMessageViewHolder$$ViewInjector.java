package flipboard.flipchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

/**
 * Binds the text view that shows a message body.
 */
public class MessagesAdapter$TextMessageViewHolder$$ViewInjector<T extends MessagesAdapter$TextMessageViewHolder> implements ButterKnife$Injector<T> {
  @Override public void inject(ButterKnife$Finder finder, final T target, Object source) {
    target.content = (TextView) ButterKnife$Finder.a((View) finder.a(source, 2131886468, "field 'content'"));
  }

  @Override public void reset(T target) {
    target.content = null;
  }
}
