/*
 * Binds a HomeFeedCoverItem's image, title, attribution and ripple fields to their views by id,
 * casting each, and attaches a debounced click listener to the flip button. reset sets the four
 * view fields back to null.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionSmall;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

public class HomeFeedCoverItem$$ViewInjector<T extends HomeFeedCoverItem> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.itemImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, R.id.cover_item_image, "field 'itemImageView'"), R.id.cover_item_image, "field 'itemImageView'");
        target.titleTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, R.id.cover_item_title, "field 'titleTextView'"), R.id.cover_item_title, "field 'titleTextView'");
        target.attributionSmall = (AttributionSmall) finder.castView((View) finder.findRequiredView(source, R.id.cover_item_attribution, "field 'attributionSmall'"), R.id.cover_item_attribution, "field 'attributionSmall'");
        // The ripple view needs no cast because the field is a plain View.
        target.rippleView = (View) finder.findRequiredView(source, R.id.cover_item_ripple, "field 'rippleView'");

        ((View) finder.findRequiredView(source, R.id.item_flip_button, "method 'onFlipClicked'")).setOnClickListener(new FlipClickListener(this, target));
    }

    @Override
    public void reset(T target) {
        target.itemImageView = null;
        target.titleTextView = null;
        target.attributionSmall = null;
        target.rippleView = null;
    }

    /**
     * Extends ButterKnife's DebouncingOnClickListener, which passes a click to doClick only after
     * rapid repeats are filtered out.
     */
    static class FlipClickListener extends DebouncingOnClickListener {

        final HomeFeedCoverItem$$ViewInjector injector;

        final HomeFeedCoverItem item;

        FlipClickListener(HomeFeedCoverItem$$ViewInjector injector, HomeFeedCoverItem homefeedcoveritem) {
            super();
            this.injector = injector;
            item = homefeedcoveritem;
        }

        @Override
        public final void doClick(View view) {
            // The item's context must be a FlipboardActivity for this cast; the share flip uses
            // the item's current feedItem and reports the cover page as its origin.
            SocialHelper.animateShareFlip((FlipboardActivity) item.getContext(), item, null, item.feedItem, UsageEvent.SocialActionNavFrom.cover_page);
        }
    }
}
