/*
 * Crash listener holding an ad, so a crash report's description is the ad's string form.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FlCrashListener;

class SectionFragment$50 extends FlCrashListener {
    final SectionFragment fragment;
    final Ad ad;

    SectionFragment$50(SectionFragment fragment, Ad ad) {
        super();
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public final String getDescription() {
        return this.ad.toString();
    }
}
