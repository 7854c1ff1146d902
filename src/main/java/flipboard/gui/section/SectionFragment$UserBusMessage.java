/*
 * Base for user bus messages, holding the note's resource id and a type that defaults to source
 * muted.
 */
package flipboard.gui.section;

public abstract class SectionFragment$UserBusMessage {
    public final int messageResId;
    public SectionFragment$UserBusMessage$Type type;

    public SectionFragment$UserBusMessage(int messageResId) {
        this.type = SectionFragment$UserBusMessage$Type.SOURCE_MUTED;
        this.messageResId = messageResId;
    }
}
