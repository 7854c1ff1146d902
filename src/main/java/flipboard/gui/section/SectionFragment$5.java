/*
 * Passes the section's pending items to the fragment's item processing, using the animate flag
 * fixed when this runnable was built. When nothing is pending, it does nothing.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.List;

class SectionFragment$5 implements Runnable {
    final SectionFragment fragment;
    final boolean animate;

    SectionFragment$5(SectionFragment fragment, boolean animate) {
        super();
        this.fragment = fragment;
        this.animate = animate;
    }

    @Override
    public void run() {
        List<FeedItem> items = fragment.section.pendingItems;
        if (items != null) {
            fragment.processNewItems(items, animate);
        }
    }
}
