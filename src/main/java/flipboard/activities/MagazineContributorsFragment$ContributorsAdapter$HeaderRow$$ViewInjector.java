/*
 * Binds a header row's title view to headerTextView by resource id, failing with the field name if
 * the layout lacks it, and nulls the field on reset.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextIntf;

public class MagazineContributorsFragment$ContributorsAdapter$HeaderRow$$ViewInjector<T extends MagazineContributorsFragment$ContributorsAdapter$HeaderRow>
    implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    target.headerTextView = (FLTextIntf) finder.castView((View) finder.findRequiredView(source, R.id.title_view, "field 'headerTextView'"), R.id.title_view, "field 'headerTextView'");
  }

  @Override
  public void reset(T target) {
    target.headerTextView = null;
  }
}
