/*
 * A full-page ad button's text, icon, click target and color, filled from JSON.
 */
package flipboard.model;

import android.graphics.Color;

/**
 * A button shown on a full-page ad.
 */
public class Ad$Button {

    public String text;
    public String icon_url;
    public String click_url;
    public String click_value;
    /** Hex color such as "ff8800". */
    public String color;

    public int getColor() {
        if (color == null) {
            return Color.WHITE;
        }
        // A leading "#" is added when missing; a null color gives white, and a malformed string
        // makes parseColor throw.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }
}
