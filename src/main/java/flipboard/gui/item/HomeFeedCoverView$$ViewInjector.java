/*
 * Binds the five child views of a HomeFeedCoverView to its fields by resource id and clears them
 * again. inject looks up each id with findRequiredView, then casts it to the field's type with
 * castView; reset sets the same five fields back to null.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class HomeFeedCoverView$$ViewInjector<T extends HomeFeedCoverView > implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.home_feed_cover_item_one, "field 'coverItem'");
        target.coverItem = finder.castView(view, R.id.home_feed_cover_item_one, "field 'coverItem'");
        view = finder.findRequiredView(source, R.id.home_feed_cover_item_two, "field 'additionalItemOne'");
        target.additionalItemOne = finder.castView(view, R.id.home_feed_cover_item_two, "field 'additionalItemOne'");
        view = finder.findRequiredView(source, R.id.home_feed_cover_item_three, "field 'additionalItemTwo'");
        target.additionalItemTwo = finder.castView(view, R.id.home_feed_cover_item_three, "field 'additionalItemTwo'");
        view = finder.findRequiredView(source, R.id.home_feed_cover_item_divider, "field 'homeFeedCoverItemDivider'");
        // The divider field is a plain View, so the found view is assigned without a cast.
        target.homeFeedCoverItemDivider = view;
        view = finder.findRequiredView(source, R.id.item_logo, "field 'logoImageView'");
        target.logoImageView = finder.castView(view, R.id.item_logo, "field 'logoImageView'");
    }

    /**
     * Clears exactly the fields inject set, so the target holds no child view references after
     * reset.
     */
    @Override public void reset(T target) {
        target.coverItem = null;
        target.additionalItemOne = null;
        target.additionalItemTwo = null;
        target.homeFeedCoverItemDivider = null;
        target.logoImageView = null;
    }
}
