/*
 * Pairs an Ad with the asset picked for it; the ad is fixed, while the asset field can be replaced
 * later.
 */
package flipboard.service;

import flipboard.model.Ad;
import flipboard.model.Ad$Asset;

/**
 * An ad ready to be placed on a page, with the creative (asset) chosen for the page size.
 */
public class FLAdManager$AdAsset {
    public final Ad ad;
    public Ad$Asset asset;

    public FLAdManager$AdAsset(Ad ad, Ad$Asset asset) {
        this.ad = ad;
        this.asset = asset;
    }
}
