/*
 * Butter Knife injector for Interstitial: inject binds the required service_logo view into
 * serviceLogo, and reset clears that field.
 */
package flipboard.gui;

import flipboard.app.R;
import android.view.View;

import butterknife.ButterKnife;

public class Interstitial$$ViewInjector<T extends Interstitial> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails if the layout has no service_logo view.
        view = (View) finder.findRequiredView(source, R.id.service_logo, "field 'serviceLogo'");
        target.serviceLogo = (FLImageView) finder.castView(view, R.id.service_logo, "field 'serviceLogo'");
    }

    @Override
    public void reset(T target) {
        target.serviceLogo = null;
    }
}
