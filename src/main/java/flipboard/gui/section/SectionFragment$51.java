package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.util.Log;

/**
 * Inserts the ad on whatever thread posts this runnable; the log read has no effect.
 */
class SectionFragment$51 implements Runnable {
    final SectionFragment fragment;
    final Ad ad;

    SectionFragment$51(SectionFragment fragment, Ad ad) {
        super();
        this.fragment = fragment;
        this.ad = ad;
    }

    @Override
    public void run() {
        Log log = FLAdManager.log;

        fragment.insertAd(this.ad);
    }
}
