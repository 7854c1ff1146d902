package flipboard.gui.section;

/**
 * Bus message for a muted source, always using the same message resource.
 */
public class SectionFragment$SourceMuted extends SectionFragment$UserBusMessage {
    public SectionFragment$SourceMuted() {
        super(2131362142);
        this.type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
    }
}
