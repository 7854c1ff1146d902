package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

/**
 * Binds a friend row's avatar and name by view id.
 */
public class FlipUIView$FriendsAdapter$ViewHolder$$ViewInjector<T extends FlipUIView$FriendsAdapter$ViewHolder> implements ButterKnife$Injector<T> {
   @Override public void inject(ButterKnife$Finder finder, T target, Object source) {
      target.avatar = (FLImageView) ButterKnife$Finder.a((View) finder.a(source, 2131886268, "field 'avatar'"));
      target.name = (FLTextView) ButterKnife$Finder.a((View) finder.a(source, 2131886569, "field 'name'"));
  }

  /**
   * Drops the row's view references.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.name = null;
  }
}
