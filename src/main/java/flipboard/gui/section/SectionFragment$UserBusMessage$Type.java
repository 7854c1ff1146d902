/*
 * Two events: an item was hidden, or a source was muted.
 */
package flipboard.gui.section;

/**
 * Kinds of user bus messages a section reacts to.
 */
public enum SectionFragment$UserBusMessage$Type {
    ITEM_HIDDEN,
    SOURCE_MUTED
}
