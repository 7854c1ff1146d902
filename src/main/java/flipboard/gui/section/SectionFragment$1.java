/*
 * Observer that records a section exit with the background navigation source when the app-state
 * notifier reports the app was backgrounded, and ignores every other message.
 */
package flipboard.gui.section;

import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;

class SectionFragment$1 implements Observer {
    final SectionFragment this$0;

    SectionFragment$1(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public final void update(Object obj, Object obj2, Object obj3) {
        // The second argument must be an AppStateHelper$Message, or the cast fails.
        if (((AppStateHelper$Message) obj2) == AppStateHelper$Message.BACKGROUNDED) {
            this.this$0.recordSectionExit(UsageEvent.SectionNavFrom.background);
        }
    }
}
