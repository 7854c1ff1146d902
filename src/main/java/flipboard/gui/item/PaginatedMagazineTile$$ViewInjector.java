package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;

/**
 * Binds the tile's child views by id; the title, subtitle and border are required, while the other
 * three may stay null, which the tile checks for.
 */
public class PaginatedMagazineTile$$ViewInjector<T extends PaginatedMagazineTile> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, 2131886138, "field 'titleView'");
    target.titleView = (FLTextView) finder.castView(view, 2131886138, "field 'titleView'");
    view = (View) finder.findRequiredView(source, 2131886736, "field 'subTitleView'");
    target.subTitleView = (FLTextView) finder.castView(view, 2131886736, "field 'subTitleView'");
    view = (View) finder.findOptionalView(source, 2131886813, null);
    target.sponsoredLabel = (FLTextView) finder.castView(view, 2131886813, "field 'sponsoredLabel'");
    view = (View) finder.findRequiredView(source, 2131886737, "field 'whiteBorderView'");
    target.whiteBorderView = (View) view;
    view = (View) finder.findOptionalView(source, 2131886728, null);
    target.descriptionView = (FLTextView) finder.castView(view, 2131886728, "field 'descriptionView'");
    view = (View) finder.findOptionalView(source, 2131886445, null);
    target.followButton = (FollowButton) finder.castView(view, 2131886445, "field 'followButton'");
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
