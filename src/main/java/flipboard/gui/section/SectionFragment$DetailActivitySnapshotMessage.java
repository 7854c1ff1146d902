/*
 * An immutable pair of a section remote id and an item id, sent as a message to the section
 * fragment.
 */
package flipboard.gui.section;

/**
 * Asks the section fragment showing section remoteId to draw the page holding item itemId into
 * the detail activity's snapshot bitmap.
 */
public class SectionFragment$DetailActivitySnapshotMessage {
    public final String remoteId;
    public final String itemId;

    public SectionFragment$DetailActivitySnapshotMessage(String remoteId, String itemId) {
        this.remoteId = remoteId;
        this.itemId = itemId;
    }
}
