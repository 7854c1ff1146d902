/*
 * Callbacks SectionScrubber makes to its listener: positions during a drag, the drag's end, and
 * taps on either end label.
 */
package flipboard.gui.section;

/**
 * Told when the user drags the scrubber or taps its end labels.
 */
public interface SectionScrubber$ScrubberListener {
    void onScrubberPositionChanged(int position);

    void onScrubberReleased();

    void onLeftScrubberLabelClicked();

    void onRightScrubberLabelClicked();
}
