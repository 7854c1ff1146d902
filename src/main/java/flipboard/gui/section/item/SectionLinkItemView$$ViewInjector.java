/*
 * Binds the eight child views of a SectionLinkItemView with ButterKnife. inject finds each one by
 * id in the source, casts it to the field's type and stores it on the target. reset sets all eight
 * back to null. Every lookup is required, so a layout missing any of these ids makes inject throw
 * with the quoted field name.
 */
package flipboard.gui.section.item;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.ItemActionBar;

public class SectionLinkItemView$$ViewInjector<T extends SectionLinkItemView > implements Injector<T> {

    @Override
    public void inject(final Finder finder, final T target, Object source) {
        target.image = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");

        target.name = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");

        target.author = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.author, "field 'author'"), R.id.author, "field 'author'");

        target.description = (FLTextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");

        target.followButton = (FollowButton) finder.castView((View) finder.findRequiredView(source, R.id.follow_button, "field 'followButton'"), R.id.follow_button, "field 'followButton'");

        target.itemActionBar = (ItemActionBar) finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'"), R.id.item_action_bar, "field 'itemActionBar'");

        target.attributionService = (AttributionServiceInfo) finder.castView((View) finder.findRequiredView(source, R.id.service, "field 'attributionService'"), R.id.service, "field 'attributionService'");

        // contentContainer must be bound before setIsFullBleed runs, because that method sets its
        // padding directly.
        target.contentContainer = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.content_container, "field 'contentContainer'"), R.id.content_container, "field 'contentContainer'");
    }

    /**
     * After reset, a call to the target's setItem or setIsFullBleed would fail on the first null
     * view.
     */
    @Override
    public void reset(T target) {
        target.image = null;
        target.name = null;
        target.author = null;
        target.description = null;
        target.followButton = null;
        target.itemActionBar = null;
        target.attributionService = null;
        target.contentContainer = null;
    }
}
