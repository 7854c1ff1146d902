/*
 * Three hint choices; the first means no toast is shown.
 */
package flipboard.gui.section;

/**
 * Hint toast shown once a section's first pages are in: none, "flip to read on", or "flip or tap".
 */
public enum SectionFragment$FLipHintType {
    none,
    flipToast,
    flipOrTapToast
}
