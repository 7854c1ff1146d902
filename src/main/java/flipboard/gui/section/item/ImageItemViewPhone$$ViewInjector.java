/*
 * Binds four child views of ImageItemViewPhone through ButterKnife. inject looks each one up by id
 * in the source, casts the action bar and the social footer to their own types, and stores all
 * four on the target; reset sets the same four fields back to null.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.section.AttributionSocial;
import flipboard.gui.section.ItemActionBar;

public class ImageItemViewPhone$$ViewInjector<T extends ImageItemViewPhone> implements ButterKnife.Injector<T> {
    /**
     * findRequiredView fails, with the quoted field name in its message, when an id is not in the
     * source, so the inflated layout must contain all four ids.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.top_gradient, "field 'topGradient'");
        target.topGradient = view;
        view = (View) finder.findRequiredView(source, R.id.bottom_gradient, "field 'bottomGradient'");
        target.bottomGradient = view;
        view = (View) finder.findRequiredView(source, R.id.actionbar, "field 'itemActionBar'");
        target.itemActionBar = (ItemActionBar) finder.castView(view, R.id.actionbar, "field 'itemActionBar'");
        view = (View) finder.findRequiredView(source, R.id.social_footer, "field 'attributionSocial'");
        target.attributionSocial = (AttributionSocial) finder.castView(view, R.id.social_footer, "field 'attributionSocial'");
    }

    /**
     * Only these four fields are cleared; the views that onFinishInflate finds with findViewById
     * keep their references.
     */
    @Override public void reset(T target) {
        target.topGradient = null;
        target.bottomGradient = null;
        target.itemActionBar = null;
        target.attributionSocial = null;
    }
}
