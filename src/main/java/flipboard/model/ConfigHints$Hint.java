/*
 * One hint mapped from the hints file, with accessor methods for its four texts. type holds one of
 * the TYPE_ constants. Numeric fields read as 0 and booleans as false when the JSON lacks them.
 */
package flipboard.model;

import java.util.List;

/**
 * One hint: which anchor view it is for, how it is shown (pulse, alert or light-box page), its
 * texts, timing and look, and the conditions under which it is shown.
 */
public class ConfigHints$Hint {

    /**
     * The values that the type field takes.
     */
    public static final String TYPE_PULSE = "pulse";
    public static final String TYPE_ALERT = "alert";
    public static final String TYPE_LIGHTBOX = "lightbox";

    public String id;
    public String type;
    /** The key of the anchor view the hint is shown at. */
    public String viewIdKey;
    public String url;
    public String title;
    public String subtitle;
    public String actionTitle;
    public String cancelTitle;
    public List<ConfigHints$Condition> conditions;
    public boolean modal;
    public boolean hidePulse;
    public boolean ignoresGlobalCaps;
    /** Seconds before the hint appears. */
    public float presentationDelay;
    /** Seconds the hint stays (0: until dismissed). */
    public float duration;
    public float pulseSize;
    public float bubbleDistance;
    public float pulseOpacity;
    public float backgroundOpacity;

    /**
     * Each text accessor returns the raw field, which is null when the JSON has no such text.
     */
    public String title() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    public String actionTitle() {
        return actionTitle;
    }

    public String cancelTitle() {
        return cancelTitle;
    }
}
