package flipboard.gui.section;

import flipboard.model.Ad;

/**
 * Inserts the ad on whatever thread posts this runnable.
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
        fragment.insertAd(this.ad);
    }
}
