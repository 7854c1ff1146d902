/*
 * Runs on the main thread once an ad arrives. Native ads are inserted directly; other ads make the
 * fragment try to build and insert an ad page.
 */
package flipboard.gui.section;

import flipboard.model.Ad;

class SectionFragment$49$1 implements Runnable {
    final SectionFragment$49 parent;
    final Ad ad;

    SectionFragment$49$1(SectionFragment$49 callback, Ad ad) {
        super();
        this.parent = callback;
        this.ad = ad;
    }

    @Override
    public void run() {

        if (this.ad.isNative()) {
            parent.fragment.insertAd(this.ad);
        } else {
            parent.fragment.tryCreateAndInsertAdPage(parent.fragment.adManager);
        }
    }
}
