/*
 * Five page kinds. Group parcels store a kind by its ordinal, so reordering these constants
 * restores the wrong kind.
 */
package flipboard.gui.section;

/**
 * What a page group is: a normal page of items or one of the special first pages.
 */
public enum Group$Type {
    REGULAR, PROFILE_COVER, SECTION_COVER, APP_COVER, REFRESH
}
