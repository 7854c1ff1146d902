/*
 * Describes a page layout and its areas. getAreas picks the landscape areas when there are any.
 * Area's getters swap the axes so portrait areas can be reused in landscape. The item count always
 * comes from the portrait areas, whichever orientation is drawn.
 */
package flipboard.model;

import java.util.List;

/**
 * A page layout of a section (from the section_layouts.json asset): the areas items are placed
 * in, for portrait and optionally for landscape, the screen sizes it fits, and how the grouping
 * may use it.
 */
public class SectionPageTemplate {

    public String name;
    public String description;
    /** The areas in portrait, and in landscape when there are no landscape areas. */
    public List<Area> areas;
    public List<Area> areasLandscape;
    /** The item kinds the layout suits, for telling neighbouring pages apart. */
    public List<String> types;
    /** Screen size (portrait, in dp) the layout is for; the bounds themselves are excluded. */
    public float minWidthDp;
    /**
     * The MAX_VALUE defaults leave the upper bounds open when the JSON omits them; the minimums
     * default to 0.
     */
    public float maxWidthDp = Float.MAX_VALUE;
    public float minHeightDp;
    public float maxHeightDp = Float.MAX_VALUE;
    /** At most this share of pages uses the layout (0: no limit). */
    public float maxFrequency;
    /** Only used when asked for by name. */
    public boolean dontUseNormally;
    /** May be the first page of a section, and of a flipmag (partner magazine) section. */
    public boolean firstPage;
    public boolean flipmagFirstPage;

    public List<Area> getAreas(boolean portrait) {
        // An empty but non-null areasLandscape is returned as it is, which gives a landscape page
        // with no areas.
        return portrait || areasLandscape == null ? areas : areasLandscape;
    }

    /** How many items the page holds: one per area. */
    public int getNumberOfItems() {
        // Counts portrait areas only, whatever orientation is in use.
        return areas == null ? 0 : areas.size();
    }

    public boolean isAllowedAsFirstPage(boolean isFlipmag) {
        // For example, a template with firstPage true and flipmagFirstPage false may open a normal
        // section but not a flipmag one.
        return isFlipmag ? flipmagFirstPage : firstPage;
    }

    /**
     * One area of a page, as fractions (0..1) of the page's width and height. A portrait area
     * used in landscape is turned: its x and width are taken from y and height and the other way
     * round.
     */
    public static class Area {

        public float x;
        public float y;
        public float width;
        public float height;
        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;
        /** Set for the areas of a template's landscape list. */
        public transient boolean landscapeArea;

        private boolean asGiven(boolean portrait) {
            // True means the stored values are used unchanged: in portrait, or for an area made
            // for landscape.
            return portrait || landscapeArea;
        }

        public float getX(boolean portrait) {
            // For example, a portrait area with x 0.1, y 0.5, width 0.8 and height 0.4 reads in
            // landscape as x 0.5, y 0.1, width 0.4 and height 0.8.
            return asGiven(portrait) ? x : y;
        }

        public float getY(boolean portrait) {
            return asGiven(portrait) ? y : x;
        }

        public float getWidth(boolean portrait) {
            return asGiven(portrait) ? width : height;
        }

        public float getHeight(boolean portrait) {
            return asGiven(portrait) ? height : width;
        }
    }
}
