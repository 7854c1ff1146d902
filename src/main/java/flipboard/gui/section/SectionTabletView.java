/*
 * Flip view of a section that asks the fragment given at construction to refresh its section when
 * the user flips to refresh.
 */
package flipboard.gui.section;

import android.content.Context;

import flipboard.gui.flipping.FlipTransitionViews;

/**
 * The flip view of a section: pulling the first page down refreshes the section.
 */
public class SectionTabletView extends FlipTransitionViews {
    private final SectionFragment fragment;

    public SectionTabletView(Context context, SectionFragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void onFlipToRefresh() {
        // Nothing is refreshed while the fragment has no section yet.
        if (fragment.section != null) {
            fragment.refreshSection();
        }
    }
}
