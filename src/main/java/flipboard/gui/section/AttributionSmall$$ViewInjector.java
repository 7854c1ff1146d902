package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

/**
 * Binds the three child views by resource id; each lookup names its field for the error text.
 */
public class AttributionSmall$$ViewInjector<T extends AttributionSmall> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.titleTextView = (FLTextView) finder.castView((View) finder.findRequiredView(source, 2131886285, "field 'titleTextView'"), 2131886285, "field 'titleTextView'");
        target.serviceIconImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, 2131886286, "field 'serviceIconImageView'"), 2131886286, "field 'serviceIconImageView'");
        target.flipButton = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, 2131886299, "field 'flipButton'"), 2131886299, "field 'flipButton'");
    }

    /**
     * Clears the references so the target no longer holds the views.
     */
    @Override public void reset(T target) {
        target.titleTextView = null;
        target.serviceIconImageView = null;
        target.flipButton = null;
    }
}
