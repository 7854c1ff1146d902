package flipboard.activities;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.gui.actionbar.FLToolbar;

public class MagazineContributorsFragment$$ViewInjector<T extends MagazineContributorsFragment>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    // The id arguments are layout view ids; the strings only label the field in lookup errors.
    target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, 2131886221, "field 'toolbar'"), 2131886221, "field 'toolbar'");
    target.contributorsListView = (ListView) finder.castView((View) finder.findRequiredView(source, 2131886740, "field 'contributorsListView'"), 2131886740, "field 'contributorsListView'");
  }

  @Override
  public void reset(T target) {
    // Nulling the views lets a destroyed view hierarchy be collected while the fragment lives on.
    target.toolbar = null;
    target.contributorsListView = null;
  }
}
