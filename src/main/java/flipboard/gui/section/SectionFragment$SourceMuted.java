package flipboard.gui.section;

import flipboard.app.R;

/**
 * Bus message for a muted source (or author, with the note that names it).
 */
public class SectionFragment$SourceMuted extends SectionFragment$UserBusMessage {
    public SectionFragment$SourceMuted() {
        this(R.string.source_muted_message);
    }

    public SectionFragment$SourceMuted(int messageResId) {
        super(messageResId);
        this.type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
    }
}
