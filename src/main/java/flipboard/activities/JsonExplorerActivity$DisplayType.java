/*
 * Four display modes of the explorer; no behaviour attached to them.
 */
package flipboard.activities;

/**
 * What a JSON explorer screen shows: the top menu, one item, one section's items, or all sections.
 */
enum JsonExplorerActivity$DisplayType {
    TOP,
    ITEM,
    SECTION,
    ALL_SECTIONS
}
