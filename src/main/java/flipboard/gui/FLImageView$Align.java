/*
 * Two placement choices, which FLImageView.applyScaleType turns into ImageView scale types.
 */
package flipboard.gui;

/**
 * How an FLImageView places its image: FIT shows all of it, FILL covers the view and crops.
 */
public enum FLImageView$Align {
    FIT,
    FILL
}
