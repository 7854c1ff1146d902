package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FollowButton;

public class MagazineContributorsFragment$ContributorsAdapter$ContributorRow$$ViewInjector<T extends MagazineContributorsFragment$ContributorsAdapter$ContributorRow>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // Binds each contributor row's views by layout id; each field name labels errors for its view.
    target.fullNameTextView = (FLTextIntf) finder.castView((View) finder.findRequiredView(source, 2131886357, "field 'fullNameTextView'"), 2131886357, "field 'fullNameTextView'");
    target.usernameTextView = (FLTextIntf) finder.castView((View) finder.findRequiredView(source, 2131886360, "field 'usernameTextView'"), 2131886360, "field 'usernameTextView'");
    target.avatarIconView = (FLImageView) finder.castView((View) finder.findRequiredView(source, 2131886355, "field 'avatarIconView'"), 2131886355, "field 'avatarIconView'");
    target.followButton = (FollowButton) finder.castView((View) finder.findRequiredView(source, 2131886445, "field 'followButton'"), 2131886445, "field 'followButton'");
  }

  @Override
  public void reset(T target) {
    // Clears the row's view references so the row holds no views after reset.
    target.fullNameTextView = null;
    target.usernameTextView = null;
    target.avatarIconView = null;
    target.followButton = null;
  }
}
