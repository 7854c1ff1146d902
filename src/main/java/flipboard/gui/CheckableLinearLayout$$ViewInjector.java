/*
 * Binds the view with the check id in the source to the target's checkable field, failing through
 * findRequiredView when it is absent, and clears the field on reset.
 */
package flipboard.gui;

import android.view.View;
import android.widget.Checkable;

import butterknife.ButterKnife;

import flipboard.app.R;

public class CheckableLinearLayout$$ViewInjector<T extends CheckableLinearLayout> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.check, "field 'checkable'");
      target.checkable = (Checkable) finder.castView(view, R.id.check, "field 'checkable'");
    }

    @Override public void reset(T target) {
      target.checkable = null;
    }
}
