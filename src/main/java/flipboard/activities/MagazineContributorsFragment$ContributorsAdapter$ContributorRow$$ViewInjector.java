/*
 * Binds a contributor row's title, description, image and follow button fields to views looked up
 * by id in the row layout, and nulls all four on reset.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FollowButton;

public class MagazineContributorsFragment$ContributorsAdapter$ContributorRow$$ViewInjector<T extends MagazineContributorsFragment$ContributorsAdapter$ContributorRow>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // The title view goes to fullNameTextView and the description view to usernameTextView;
    // castView casts to the field's type and reports the quoted field name if the layout's widget
    // is of another type.
    target.fullNameTextView = (FLTextIntf) finder.castView((View) finder.findRequiredView(source, R.id.row_title, "field 'fullNameTextView'"), R.id.row_title, "field 'fullNameTextView'");
    target.usernameTextView = (FLTextIntf) finder.castView((View) finder.findRequiredView(source, R.id.row_description, "field 'usernameTextView'"), R.id.row_description, "field 'usernameTextView'");
    target.avatarIconView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.row_image, "field 'avatarIconView'"), R.id.row_image, "field 'avatarIconView'");
    target.followButton = (FollowButton) finder.castView((View) finder.findRequiredView(source, R.id.row_follow_button, "field 'followButton'"), R.id.row_follow_button, "field 'followButton'");
  }

  @Override
  public void reset(T target) {
    target.fullNameTextView = null;
    target.usernameTextView = null;
    target.avatarIconView = null;
    target.followButton = null;
  }
}
