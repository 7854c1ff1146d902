/*
 * Contract for carousel tile views: setTileSize receives the size the carousel wants, and
 * setInterpolation the page's current offset.
 */
package flipboard.gui;

/**
 * A carousel tile that takes its size from the carousel and follows its page's movement.
 */
public interface CarouselView$CarouselTile {
    void setTileSize(int width, int height);

    /**
     * Where the tile's page is: 0 in the centre, -1 one page to the left, 1 one to the right.
     */
    void setInterpolation(float interpolation);
}
