package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionSmall;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

/**
 * Binds the item's child views by id. The ones wrapped in Finder.a are checked and must exist in
 * the layout.
 */
public class HomeFeedCoverItem$$ViewInjector<T extends HomeFeedCoverItem> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.itemImageView = (FLImageView) finder.castView((View) finder.findRequiredView(source, 2131886575, "field 'itemImageView'"), 2131886575, "field 'itemImageView'");
        target.titleTextView = (FLStaticTextView) finder.castView((View) finder.findRequiredView(source, 2131886576, "field 'titleTextView'"), 2131886576, "field 'titleTextView'");
        target.attributionSmall = (AttributionSmall) finder.castView((View) finder.findRequiredView(source, 2131886577, "field 'attributionSmall'"), 2131886577, "field 'attributionSmall'");
        target.rippleView = (View) finder.findRequiredView(source, 2131886578, "field 'rippleView'");

        ((View) finder.findRequiredView(source, 2131886299, "method 'onFlipClicked'")).setOnClickListener(new FlipClickListener(this, target));
    }

    @Override
    public void reset(T target) {
        target.itemImageView = null;
        target.titleTextView = null;
        target.attributionSmall = null;
        target.rippleView = null;
    }

    /**
     * Flips the cover's current feed item from the cover page. The context must be a
     * FlipboardActivity.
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
            SocialHelper.animateShareFlip((FlipboardActivity) item.getContext(), item, null, item.feedItem, UsageEvent.SocialActionNavFrom.cover_page);
        }
    }
}
