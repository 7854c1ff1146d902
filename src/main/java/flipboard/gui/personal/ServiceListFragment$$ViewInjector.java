/*
 * Binds the two views that ServiceListFragment reads by field, the toolbar and the service list,
 * from an inflated layout, and clears both on reset so the fragment keeps no stale views.
 * findRequiredView fails if either id is missing from the layout.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;

public class ServiceListFragment$$ViewInjector<T extends ServiceListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, R.id.fragment_toolbar, "field 'toolbar'"), R.id.fragment_toolbar, "field 'toolbar'");
    target.serviceList = (EditableListView) finder.castView((View) finder.findRequiredView(source, R.id.service_list, "field 'serviceList'"), R.id.service_list, "field 'serviceList'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.serviceList = null;
  }
}
