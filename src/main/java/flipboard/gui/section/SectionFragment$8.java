/*
 * Rebuilds the fragment's item list with any synthetic items first, then the section's items, and
 * processes them with animation.
 */
package flipboard.gui.section;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$8
        implements Runnable {
    final SectionFragment fragment;

    SectionFragment$8(SectionFragment paramSectionFragment) {
        this.fragment = paramSectionFragment;
    }

    @Override
    public void run() {
        List localArrayList = new ArrayList();
        // When there are no synthetic items, only the section's items are processed.
        if (fragment.syntheticItems != null) {
            localArrayList.addAll(fragment.syntheticItems);
        }
        localArrayList.addAll(fragment.section.getItems());
        fragment.processNewItems(localArrayList, true);
    }
}
