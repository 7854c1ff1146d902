/*
 * One-shot section observer that waits for the invite flow's section fetch: on an end message it
 * unsubscribes itself and shows the invite result dialog.
 */
package flipboard.gui.section;

import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.toolbox.Observer;

class SectionFragment$13$1 implements Observer {
    final SectionFragment$13 this$1;

    SectionFragment$13$1(SectionFragment$13 sectionFragment$13) {
        this.this$1 = sectionFragment$13;
    }

    @Override
    public final void update(Object obj, Object obj2, Object obj3) {
        Section section = (Section) obj;
        if (((Section$Message) obj2).isEndMessage) {
            // Removing itself first means later end messages do not show the dialog again.
            section.removeObserver(this);
            this.this$1.showInviteResult();
        }
    }
}
