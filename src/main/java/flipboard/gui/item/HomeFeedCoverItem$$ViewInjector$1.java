package flipboard.gui.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.FlipboardActivity;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.SocialHelper;

/**
 * Flips the cover's current feed item from the cover page. The context must be a
 * FlipboardActivity.
 */
class HomeFeedCoverItem$$ViewInjector$1 extends DebouncingOnClickListener {

    final HomeFeedCoverItem$$ViewInjector injector;

    final HomeFeedCoverItem item;

    HomeFeedCoverItem$$ViewInjector$1(HomeFeedCoverItem$$ViewInjector injector, HomeFeedCoverItem homefeedcoveritem) {
        super();
        this.injector = injector;
        item = homefeedcoveritem;
    }

    @Override
    public final void doClick(View view) {
        SocialHelper.animateShareFlip((FlipboardActivity) item.getContext(), item, null, item.feedItem, UsageEvent.SocialActionNavFrom.cover_page);
    }
}
