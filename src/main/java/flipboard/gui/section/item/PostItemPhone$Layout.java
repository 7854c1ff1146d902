/*
 * The five placements PostItemPhone picks from at each measure. NO_IMAGE hides the picture and its
 * placeholder.
 */
package flipboard.gui.section.item;

/**
 * How a post card places its picture relative to its text.
 */
public enum PostItemPhone$Layout {
    IMAGE_TOP, IMAGE_RIGHT, IMAGE_RIGHT_FULL_HEIGHT, FULL_BLEED, NO_IMAGE
}
