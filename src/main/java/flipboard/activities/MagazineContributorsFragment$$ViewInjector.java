/*
 * Binds the fragment's toolbar and contributor list fields to views looked up by resource id in
 * the inflated layout, and clears both fields on reset.
 */
package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazineContributorsFragment$$ViewInjector<T extends MagazineContributorsFragment>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails with the quoted field name when the id is absent, so the fragment
    // layout must contain both ids.
    target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_toolbar, "field 'toolbar'"), R.id.fragment_toolbar, "field 'toolbar'");
    target.contributorsListView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.contributors_list, "field 'contributorsListView'"), R.id.contributors_list, "field 'contributorsListView'");
  }

  @Override
  public void reset(T target) {
    target.toolbar = null;
    target.contributorsListView = null;
  }
}
