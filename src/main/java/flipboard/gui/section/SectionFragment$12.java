/*
 * Crash listener whose description reports the fragment's group count and two duplicate flags
 * captured at construction, so a saved crash report carries that state.
 */
package flipboard.gui.section;

import flipboard.service.FlCrashListener;

class SectionFragment$12 extends FlCrashListener {
    final boolean val$duplicateInGrouped;
    final boolean val$duplicateInUngrouped;
    final SectionFragment this$0;

    SectionFragment$12(SectionFragment sectionFragment, boolean z, boolean z2) {
        this.this$0 = sectionFragment;
        this.val$duplicateInGrouped = z;
        this.val$duplicateInUngrouped = z2;
    }

    @Override
    public final String getDescription() {
        // The group count is read when the description is built, not when the listener was
        // created, so it can differ from the count when the flags were taken.
        return "Number of groups: " + this.this$0.groups.size() + "\nDuplicate in grouped: " + this.val$duplicateInGrouped + "\nDuplicate in ungrouped: " + this.val$duplicateInUngrouped;
    }
}
