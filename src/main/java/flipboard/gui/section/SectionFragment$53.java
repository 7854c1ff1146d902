/*
 * Confirmation listener for removing a contributor. The positive button asks the section to remove
 * the contributor given by the stored text and commentary. A nested observer handles the result
 * and uses the stored magazine for its visibility check.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.Magazine;

class SectionFragment$53 extends FLDialogAdapter {
    final SectionFragment fragment;
    final String text;
    final Commentary commentary;
    final Magazine magazine;

    SectionFragment$53(final SectionFragment fragment, String text, Commentary commentary, Magazine magazine) {
        this.fragment = fragment;
        this.text = text;
        this.commentary = commentary;
        this.magazine = magazine;
    }

    @Override
    public final void onPositiveClicked(DialogFragment dialogFragment) {
        this.fragment.section.removeContributor(this.text, this.commentary, new SectionFragment$53$1(this));
    }
}
