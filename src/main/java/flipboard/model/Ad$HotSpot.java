/*
 * Plain JSON-mapped fields; Ad$Asset.getHotspotScreenRectF turns the coordinates into screen
 * pixels using the asset's scale and centering offsets.
 */
package flipboard.model;

import java.util.List;

/**
 * A tappable area of an ad image, in image pixels, and what a tap on it does.
 */
public class Ad$HotSpot {

    public float x;
    public float y;
    public float width;
    public float height;
    public String click_url;
    public String click_value;
    public List<String> click_tracking_urls;
    public boolean video_supported;
}
