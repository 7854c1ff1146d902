/*
 * Collects link targets from the flipmag HTML and starts a magazine-URL lookup for each one. It
 * scans for the literal text <a href=" and adds each distinct target to the detail view's
 * pendingMagazineUrls. It then sends one request per collected link, and each request's
 * SourceMagazineObserver fills sourceMagazineUrls.
 */
package flipboard.gui.item;

import android.support.v4.util.ArrayMap;

import com.flipboard.goldengate.Callback;

import flipboard.service.Flap$SourceMagazineURLRequest;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.HttpUtil;

import java.util.ArrayList;

class LinkCollectCallback implements Callback<String> {

    final FlipmagDetailViewTablet tablet;
    public LinkCollectCallback(final FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public final void onResult(String html) {
        int start = 0;
        while (true) {
            // Only anchors written exactly as <a href=" match. For example, <a href="x.com/a">
            // yields x.com/a, and the next search starts at its closing quote.
            int s = html.indexOf("<a href=\"", start);
            if (s >= 0) {
                int e = s+9;
                start = html.indexOf("\"", s+9);
                String link = html.substring(e, start);
                if (tablet.pendingMagazineUrls == null) {
                    tablet.pendingMagazineUrls = new ArrayList<>();
                }
                if (!tablet.pendingMagazineUrls.contains(link)) {
                    tablet.pendingMagazineUrls.add(link);
                }
            } else {
                break;
            }
        }
        // Every link in the list is requested again, including ones collected on earlier calls.
        if (tablet.pendingMagazineUrls != null && !tablet.pendingMagazineUrls.isEmpty()) {
            for (String sourceUrl : tablet.pendingMagazineUrls) {
                if (tablet.sourceMagazineUrls == null) {
                    // The map is created before the requests are sent, so the observers have a map
                    // to fill.
                    tablet.sourceMagazineUrls = new ArrayMap<>();
                }
                SourceMagazineObserver observer = new SourceMagazineObserver(tablet, sourceUrl);
                new Flap$SourceMagazineURLRequest(FlipboardManager.instance, FlipboardManager.instance.user).request(HttpUtil.urlEncode(sourceUrl), observer);
            }
        }
    }
}
