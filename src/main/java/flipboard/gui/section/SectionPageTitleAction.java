/*
 * Receives whether the section has subsections and shows the title's chevron button only when it
 * does. When it does, it also gives the title view a subsection background that matches the
 * toolbar's state and makes the title open the subsection handler when tapped.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.ImageView;

import flipboard.app.R;

import rx.functions.Action1;

class SectionPageTitleAction implements Action1<Boolean> {
    final SectionPage page;
    final ImageView imageView;
    final View titleView;

    SectionPageTitleAction(SectionPage page, ImageView imageView, View titleView) {
        this.page = page;
        this.imageView = imageView;
        this.titleView = titleView;
    }

    @Override
    public void call(Boolean subsectionsAvailable) {
        int visibility = View.GONE;
        if (subsectionsAvailable) {
            visibility = View.VISIBLE;
        }
        imageView.setVisibility(visibility);
        if (subsectionsAvailable) {
            View titleView = this.titleView;
            // The white variant is used when the toolbar's active bar is the inverted one.
            boolean whiteBackground = page.header.toolbar.activeToolbar == page.header.toolbar.invertedToolbar;
            titleView.setBackgroundResource(whiteBackground ? R.drawable.tabbed_title_subsection_white : R.drawable.tabbed_title_subsection);
            // A false value hides the button but keeps any listener and background set by an
            // earlier true value.
            this.titleView.setOnClickListener(new SectionPageSubsectionClickListener(this));
        }
    }
}
