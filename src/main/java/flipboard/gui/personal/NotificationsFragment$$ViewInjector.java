/*
 * Binds the three views NotificationsFragment reads from its fragment_notifications layout. inject
 * finds each id in source through findRequiredView, which fails when the view is absent, then
 * casts it and stores it in the target's field. reset clears the same three fields.
 */
package flipboard.gui.personal;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsFragment$$ViewInjector<T extends NotificationsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    target.listView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.notifications_list, "field 'listView'"), R.id.notifications_list, "field 'listView'");
    target.emptyStateText = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'"), R.id.empty_state_text, "field 'emptyStateText'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulling the fields drops the fragment's references to the old view tree, so none of them
   * should be read until inject runs again.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
