/*
 * Binds the notification banner's background, avatar and message fields to their child views by
 * id, and nulls all three on reset.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class MessageNotificationView$$ViewInjector<T extends MessageNotificationView> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The background is kept as a plain View, so it needs no cast; a missing id still makes the
    // required lookup fail.
    target.background = (View) finder.findRequiredView(source, R.id.message_notification_background, "field 'background'");
    target.avatar = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_view, "field 'avatar'"), R.id.avatar_view, "field 'avatar'");
    target.message = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.message_notification_text, "field 'message'"), R.id.message_notification_text, "field 'message'");
  }

  @Override public void reset(T target) {
    target.background = null;
    target.avatar = null;
    target.message = null;
  }
}
