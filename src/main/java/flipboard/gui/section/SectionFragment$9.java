/*
 * Reloads the masthead logo on each section page in the flip views, then refills the fragment's
 * sidebar groups from the section's sidebar group stream. If the fragment has no flip views, it
 * does nothing.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;

import java.util.Iterator;

import rx.schedulers.Schedulers;

class SectionFragment$9 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$9(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FlipTransitionViews flipViews;
        if ((flipViews = fragment.getFlipViews()) != null) {
            Iterator iterator = flipViews.getFlippableViews().iterator();

            while (iterator.hasNext()) {
                SectionPage page;
                if ((page = (SectionPage) ((FlippingContainer) iterator.next()).getChild()) != null) {
                    page.loadMastheadLogo();
                }
            }

            // Clearing before subscribing means the mapping step starts from an empty list and
            // adds only groups not already shown on a page.
            fragment.sidebarGroups.clear();
            fragment.section.getSidebarGroups().map(new SectionFragment$9$1(this)).observeOn(Schedulers.computation()).subscribe();
        }
    }
}
