package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class HomeFeedCoverView$$ViewInjector<T extends HomeFeedCoverView > implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Layout ids map by position: item_one is the cover, and items two and three are the
        // additional items.
        view = finder.a(source, R.id.home_feed_cover_item_one, "field 'coverItem'");
        target.coverItem = ButterKnife.Finder.a(view);
        view = finder.a(source, R.id.home_feed_cover_item_two, "field 'additionalItemOne'");
        target.additionalItemOne = ButterKnife.Finder.a(view);
        view = finder.a(source, R.id.home_feed_cover_item_three, "field 'additionalItemTwo'");
        target.additionalItemTwo = ButterKnife.Finder.a(view);
        view = finder.a(source, R.id.home_feed_cover_item_divider, "field 'homeFeedCoverItemDivider'");
        target.homeFeedCoverItemDivider = view;
        view = finder.a(source, R.id.item_logo, "field 'logoImageView'");
        target.logoImageView = ButterKnife.Finder.a(view);
    }

    /**
     * Clears every injected view so the target holds no references after reset.
     */
    @Override public void reset(T target) {
        target.coverItem = null;
        target.additionalItemOne = null;
        target.additionalItemTwo = null;
        target.homeFeedCoverItemDivider = null;
        target.logoImageView = null;
    }
}
