/*
 * Marks each view it receives as needing layout while the debug relayout option walks every view
 * of the current page.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

class SectionFragment$48$1 implements Callback {
    final SectionFragment$48 parent;

    SectionFragment$48$1(SectionFragment$48 callback) {
        super();
        this.parent = callback;
    }

    @Override
    public final void onResult(Object view) {
        ((View) view).forceLayout();
    }
}
