/*
 * Binds the layout's container field to its swipe_up_hint_container child and clears it again on
 * reset.
 */
package flipboard.gui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.R;

public class SwipeUpHintLayout$$ViewInjector<T extends SwipeUpHintLayout> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the view is missing, so container is not left null after inject.
    view = (View) finder.findRequiredView(source, R.id.swipe_up_hint_container, "field 'container'");
    target.container = (FrameLayout) finder.castView(view, R.id.swipe_up_hint_container, "field 'container'");
  }

  @Override public void reset(T target) {
    target.container = null;
  }
}
