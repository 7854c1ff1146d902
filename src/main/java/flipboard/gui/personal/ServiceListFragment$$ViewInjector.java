package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;

/**
 * Binds the toolbar and list views by id into the fragment; reset clears them so the views are not
 * held after teardown.
 */
public class ServiceListFragment$$ViewInjector<T extends ServiceListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.toolbar = (FLToolbar) finder.castView((View) finder.findRequiredView(source, 2131886221, "field 'toolbar'"), 2131886221, "field 'toolbar'");
    target.serviceList = (EditableListView) finder.castView((View) finder.findRequiredView(source, 2131886427, "field 'serviceList'"), 2131886427, "field 'serviceList'");
  }

  @Override public void reset(T target) {
    target.toolbar = null;
    target.serviceList = null;
  }
}
