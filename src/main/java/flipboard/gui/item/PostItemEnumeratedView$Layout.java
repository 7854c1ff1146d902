/*
 * Where an enumerated post places its number: to the left of the text or above it.
 */
package flipboard.gui.item;

/**
 * Where an enumerated post puts its number: left of the text (tablets) or above it (phones).
 */
enum PostItemEnumeratedView$Layout {
    numberLeft, numberTop
}
