package flipboard.gui.section;

/**
 * Bus message for a muted source (or author, with the note that names it).
 */
public class SectionFragment$SourceMuted extends SectionFragment$UserBusMessage {
    public SectionFragment$SourceMuted() {
        this(2131362142);
    }

    public SectionFragment$SourceMuted(int messageResId) {
        super(messageResId);
        this.type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
    }
}
