/*
 * Binds the four child views of a StatusItemView with ButterKnife: the status text, both
 * attribution rows and the action bar. inject finds, casts and stores each one, throwing with the
 * quoted field name if an id is absent. reset clears all four.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.ItemActionBar;

public class StatusItemView$$ViewInjector<T extends StatusItemView > implements Injector<T> {

    @Override
    public void inject(final Finder finder, final T target, Object source) {
        target.statusText = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.status_item_text, "field 'statusText'"), R.id.status_item_text, "field 'statusText'");

        target.attribution = (Attribution) finder.castView((View) finder.findRequiredView(source, R.id.attribution, "field 'attribution'"), R.id.attribution, "field 'attribution'");

        target.attributionSocial = (Attribution) finder.castView((View) finder.findRequiredView(source, R.id.attribution_social, "field 'attributionSocial'"), R.id.attribution_social, "field 'attributionSocial'");

        // The action bar is looked up under status_item_action_bar, not the item_action_bar id
        // used on the section-link card.
        target.itemActionBar = (ItemActionBar) finder.castView((View) finder.findRequiredView(source, R.id.status_item_action_bar, "field 'itemActionBar'"), R.id.status_item_action_bar, "field 'itemActionBar'");
    }

    @Override
    public void reset(T target) {
        target.statusText = null;
        target.attribution = null;
        target.attributionSocial = null;
        target.itemActionBar = null;
    }
}
