/*
 * Lets the section page read a post card's chosen layout and last text height, and pass back a
 * shared text height. Image-right cards placed side by side can then get pictures of matching
 * height. PostItemPhone implements it.
 */
package flipboard.gui.section.item;

/**
 * The part of a post card that places picture and text; the section page lines up the text of
 * image-right cards that sit side by side.
 */
public interface PostItemView$ItemLayout {
    /**
     * Height of the text block as last measured.
     */
    int getContentHeight();

    /**
     * The layout chosen at the last measure, or null before one.
     */
    PostItemPhone$Layout getLayout();

    /**
     * Height the text block of an image-right card should take (0: its own).
     */
    void setAverageHeight(int averageHeight);

    void showHints();
}
