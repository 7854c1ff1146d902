/*
 * Binds ConversationActivity's view fields to views found by id in the given source and wires the
 * send button, for use through ButterKnife.inject. Each lookup goes through findRequiredView,
 * which fails with the field name in its message if the id is absent. Typed fields are cast with
 * castView, while conversationBackground and inputLayout stay plain View. reset nulls every bound
 * field so the views can be released, but it leaves the click listener on the send button in
 * place.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

public class ConversationActivity$$ViewInjector<T extends ConversationActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.conversation_background, "field 'conversationBackground'");
    target.conversationBackground = view;
    view = finder.findRequiredView(source, R.id.conversation_avatar, "field 'conversationAvatar'");
    target.conversationAvatar = finder.castView(view, R.id.conversation_avatar, "field 'conversationAvatar'");
    view = finder.findRequiredView(source, R.id.conversation_name, "field 'conversationName'");
    target.conversationName = finder.castView(view, R.id.conversation_name, "field 'conversationName'");
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
    target.userAvatar = finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
    view = finder.findRequiredView(source, R.id.message_list, "field 'messageList'");
    target.messageList = finder.castView(view, R.id.message_list, "field 'messageList'");
    view = finder.findRequiredView(source, R.id.input_layout, "field 'inputLayout'");
    target.inputLayout = view;
    view = finder.findRequiredView(source, R.id.input_field, "field 'inputField'");
    target.inputField = finder.castView(view, R.id.input_field, "field 'inputField'");
    view = finder.findRequiredView(source, R.id.send, "method 'send'");
    // Clicks reach send through ButterKnife's debouncing listener, which ignores a click that
    // arrives before the previous one has been handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public final void doClick(
          View clicked
        ) {
          target.send();
        }
      }
    );
  }

  @Override public void reset(T target) {
    target.conversationBackground = null;
    target.conversationAvatar = null;
    target.conversationName = null;
    target.userAvatar = null;
    target.messageList = null;
    target.inputLayout = null;
    target.inputField = null;
  }
}
