package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.service.HintManager;
import flipboard.util.SocialHelper;

class ItemActionBar$$ViewInjector$2 extends DebouncingOnClickListener {
    final ItemActionBar$$ViewInjector injector;
    final ItemActionBar bar;

    ItemActionBar$$ViewInjector$2(ItemActionBar$$ViewInjector viewInjector, ItemActionBar itemActionBar) {
        injector = viewInjector;
        bar = itemActionBar;
    }

    /**
     * Logs the tap, toggles the like, then refreshes icons so the liked tint updates immediately.
     */
    @Override public final void doClick(View view) {
        ItemActionBar itemActionBar = bar;
        HintManager.instance.logHintAction("likeButtonTapped");

        FlipboardActivity activity = (FlipboardActivity) itemActionBar.getContext();
        SocialHelper.toggleLike(itemActionBar.feedItem, activity, itemActionBar.section, itemActionBar.feedItem.getAdMetricValues());
        itemActionBar.updateIcons();
    }
}
