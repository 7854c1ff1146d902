package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;

/**
 * Binds the tile's child views by id; the title, subtitle and border are required, while the other
 * three may stay null, which the tile checks for.
 */
public class PaginatedMagazineTile$$ViewInjector<T extends PaginatedMagazineTile> implements ButterKnife$Injector<T> {
  @Override public void inject(ButterKnife$Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.a(source, 2131886138, "field 'titleView'");
    target.titleView = (FLTextView) ButterKnife$Finder.a(view);
    view = (View) finder.a(source, 2131886736, "field 'subTitleView'");
    target.subTitleView = (FLTextView) ButterKnife$Finder.a(view);
    view = (View) finder.a(source, 2131886813);
    target.sponsoredLabel = (FLTextView) ButterKnife$Finder.a(view);
    view = (View) finder.a(source, 2131886737, "field 'whiteBorderView'");
    target.whiteBorderView = (View) view;
    view = (View) finder.a(source, 2131886728);
    target.descriptionView = (FLTextView) ButterKnife$Finder.a(view);
    view = (View) finder.a(source, 2131886445);
    target.followButton = (FollowButton) ButterKnife$Finder.a(view);
  }

  /**
   * Clears every bound view so the target holds no references to the views after reset.
   */
  @Override public void reset(T target) {
    target.titleView = null;
    target.subTitleView = null;
    target.sponsoredLabel = null;
    target.whiteBorderView = null;
    target.descriptionView = null;
    target.followButton = null;
  }
}
