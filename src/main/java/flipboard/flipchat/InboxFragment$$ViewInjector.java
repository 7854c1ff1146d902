/*
 * Binds the inbox fragment's conversationsList field to the conversations_list view, failing if
 * that view is missing, and clears the field on reset.
 */
package flipboard.flipchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class InboxFragment$$ViewInjector<T extends InboxFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.conversationsList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.conversations_list, "field 'conversationsList'"), R.id.conversations_list, "field 'conversationsList'");
  }

  /**
   * Nulling the field lets the fragment drop its list reference when its view is torn down.
   */
  @Override public void reset(T target) {
    target.conversationsList = null;
  }
}
