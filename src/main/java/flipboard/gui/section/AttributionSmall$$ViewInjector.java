/*
 * Binds the three child views of an AttributionSmall to its fields by resource id and clears them
 * again. inject runs through ButterKnife.inject in the view's onFinishInflate, and reset drops the
 * references.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class AttributionSmall$$ViewInjector<T extends AttributionSmall> implements ButterKnife.Injector<T> {
    /**
     * Each lookup is required, so a layout missing any of the three ids fails here instead of
     * leaving a null field. The cast checks that each view has the field's type.
     */
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.attribution_title, "field 'titleTextView'"), R.id.attribution_title, "field 'titleTextView'");
        target.serviceIconImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.attribution_service_icon, "field 'serviceIconImageView'"), R.id.attribution_service_icon, "field 'serviceIconImageView'");
        target.flipButton = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_flip_button, "field 'flipButton'"), R.id.item_flip_button, "field 'flipButton'");
    }

    @Override public void reset(T target) {
        target.titleTextView = null;
        target.serviceIconImageView = null;
        target.flipButton = null;
    }
}
