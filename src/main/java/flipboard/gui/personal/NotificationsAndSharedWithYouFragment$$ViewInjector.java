/*
 * Binds the notifications fragment's views from an inflated layout. inject looks up the list, the
 * empty-state text and the swipe-refresh layout by id, each one required by the finder, casts each
 * to its field type and stores it on the target. reset sets the same three fields back to null so
 * the target no longer holds the old views.
 */
package flipboard.gui.personal;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsAndSharedWithYouFragment$$ViewInjector<T extends NotificationsAndSharedWithYouFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.listView = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.notifications_list, "field 'listView'"), R.id.notifications_list, "field 'listView'");
        target.emptyStateText = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateText'"), R.id.empty_state_text, "field 'emptyStateText'");
        target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'"), R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    }

    @Override public void reset(T target) {
        target.listView = null;
        target.emptyStateText = null;
        target.swipeRefreshLayout = null;
    }
}
