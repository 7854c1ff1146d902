/*
 * Binds the magazine tile's child views into its public fields after inflation and clears them
 * again on reset.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;

public class PaginatedMagazineTile$$ViewInjector<T extends PaginatedMagazineTile> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Title, subtitle and white border are looked up as required views, while the sponsored label,
    // description and follow button are looked up as optional ones. This lets a tile layout leave
    // those three out, and the tile's own code null-checks exactly those three fields.
    view = (View) finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = (FLTextView) finder.castView(view, R.id.title_view, "field 'titleView'");
    view = (View) finder.findRequiredView(source, R.id.magazine_tile_subtitle, "field 'subTitleView'");
    target.subTitleView = (FLTextView) finder.castView(view, R.id.magazine_tile_subtitle, "field 'subTitleView'");
    view = (View) finder.findOptionalView(source, R.id.magazine_tile_sponsored_label, null);
    target.sponsoredLabel = (FLTextView) finder.castView(view, R.id.magazine_tile_sponsored_label, "field 'sponsoredLabel'");
    view = (View) finder.findRequiredView(source, R.id.magazine_tile_white_border, "field 'whiteBorderView'");
    // The border is kept as a plain View, so no cast is needed.
    target.whiteBorderView = view;
    view = (View) finder.findOptionalView(source, R.id.magazine_tile_description, null);
    target.descriptionView = (FLTextView) finder.castView(view, R.id.magazine_tile_description, "field 'descriptionView'");
    view = (View) finder.findOptionalView(source, R.id.row_follow_button, null);
    target.followButton = (FollowButton) finder.castView(view, R.id.row_follow_button, "field 'followButton'");
  }

  /**
   * Drops all six view references so the target no longer holds its children.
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
