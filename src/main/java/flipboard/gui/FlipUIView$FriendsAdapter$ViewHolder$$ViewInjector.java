package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds a friend row's avatar and name by view id.
 */
public class FlipUIView$FriendsAdapter$ViewHolder$$ViewInjector<T extends FlipUIView$FriendsAdapter$ViewHolder> implements ButterKnife.Injector<T> {
   @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
      target.avatar = (FLImageView) finder.castView((View) finder.findRequiredView(source, 2131886268, "field 'avatar'"), 2131886268, "field 'avatar'");
      target.name = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886569, "field 'name'"), 2131886569, "field 'name'");
  }

  /**
   * Drops the row's view references.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.name = null;
  }
}
