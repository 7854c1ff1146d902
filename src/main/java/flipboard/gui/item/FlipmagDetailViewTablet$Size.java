/*
 * Immutable width and height, in dp, sent to the flipmag page.
 */
package flipboard.gui.item;

/**
 * A width and height in dp, as sent to the flipmag page.
 */
public class FlipmagDetailViewTablet$Size {
    public final float width;
    public final float height;

    FlipmagDetailViewTablet$Size(FlipmagDetailViewTablet tablet, float width, float height) {
        this.width = width;
        this.height = height;
    }
}
