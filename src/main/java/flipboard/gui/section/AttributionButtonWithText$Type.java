/*
 * Lists the four actions an attribution button can stand for, in lower case.
 */
package flipboard.gui.section;

/**
 * The social action an attribution button stands for.
 */
public enum AttributionButtonWithText$Type {
    like, comment, share, flip
}
