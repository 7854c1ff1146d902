/*
 * Forwards a tap on the section title to the hosting activity's subsection handler; the cast needs
 * the page's context to be a SectionTabletActivity.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.SectionTabletActivity;

class SectionPageSubsectionClickListener implements View.OnClickListener {
    final SectionPageTitleAction owner;

    SectionPageSubsectionClickListener(SectionPageTitleAction owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ((SectionTabletActivity) owner.page.getContext()).onSubsectionClicked(view);
    }
}
