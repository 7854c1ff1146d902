package flipboard.gui.tabs;

/**
 * Picks the indicator color for a tab position, cycling through the configured colors.
 */
class SlidingTabStrip$TabColorizer {
    int[] colors;

    SlidingTabStrip$TabColorizer() {
    }

    public final int getIndicatorColor(int position) {
        // Colors repeat in a cycle: with 2 colors, position 3 takes colors[1]. An empty array
        // throws ArithmeticException on the modulo.
        return this.colors[position % this.colors.length];
    }
}
