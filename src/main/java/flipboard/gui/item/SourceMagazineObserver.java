/*
 * Receives the result of a magazine-URL lookup for one link and records the mapping in the detail
 * view's sourceMagazineUrls. shouldOverrideUrlLoading consults that map when the link is tapped.
 */
package flipboard.gui.item;

import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;

class SourceMagazineObserver implements Flap$TypedResultObserver<FLObject> {

    final String sourceUrl;
    final FlipmagDetailViewTablet tablet;
    public SourceMagazineObserver(final FlipmagDetailViewTablet tablet, final String sourceUrl) {
        this.tablet = tablet;
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void notifySuccess(FLObject result) {
        // The mapping is stored only when the response reports success and carries a non-null
        // sourceMagazineURL.
        if (result.getBoolean("success") && result.containsKey("sourceMagazineURL") && result.getString("sourceMagazineURL") != null) {
            synchronized (tablet.sourceMagazineUrls) {
                tablet.sourceMagazineUrls.put(sourceUrl, result.getString("sourceMagazineURL"));
            }
        }
    }

    @Override
    public void notifyFailure(String message) {
        // nothing to do; the link is then opened as a plain url
    }
}
