/*
 * Binds an EducationWithBackground's background and main children by id through ButterKnife. Both
 * ids are required, so a layout missing either one fails when bound. reset sets both fields back
 * to null.
 */
package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class EducationWithBackground$$ViewInjector<T extends EducationWithBackground> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.background = (View) finder.findRequiredView(source, R.id.background, "field 'background'");
        target.main = (View) finder.findRequiredView(source, R.id.main, "field 'main'");
    }

    @Override
    public void reset(T target) {
        target.background = null;
        target.main = null;
    }
}
