/*
 * Binds a friend row holder's avatar and name fields to the views with ids avatar_view and
 * friend_name under the source, and sets both back to null on reset; a missing id makes inject
 * fail.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class FlipUIView$FriendsAdapter$ViewHolder$$ViewInjector<T extends FlipUIView$FriendsAdapter$ViewHolder> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      target.avatar = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_view, "field 'avatar'"), R.id.avatar_view, "field 'avatar'");
      target.name = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.friend_name, "field 'name'"), R.id.friend_name, "field 'name'");
  }

  @Override public void reset(T target) {
    target.avatar = null;
    target.name = null;
  }
}
