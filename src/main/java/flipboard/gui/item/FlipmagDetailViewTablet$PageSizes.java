/*
 * Pairs the two page sizes a flipmag lays out for: full-page ads and article pages.
 */
package flipboard.gui.item;

/**
 * The page sizes a flipmag lays out for: the size of a full-page ad and the size of the article
 * pages (in dp).
 */
public class FlipmagDetailViewTablet$PageSizes {
    public final FlipmagDetailViewTablet$Size ad;
    public final FlipmagDetailViewTablet$Size content;

    /**
     * The tablet argument is not kept; only the two sizes are stored.
     */
    FlipmagDetailViewTablet$PageSizes(FlipmagDetailViewTablet tablet, FlipmagDetailViewTablet$Size ad, FlipmagDetailViewTablet$Size content) {
        this.ad = ad;
        this.content = content;
    }
}
