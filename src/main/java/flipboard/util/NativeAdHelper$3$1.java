package flipboard.util;

import flipboard.model.Ad;

import rx.functions.Func1;

class NativeAdHelper$3$1 implements Func1 {
	NativeAdHelper$3$1 (NativeAdHelper$3 outer, Ad ad) {
    	this.outer = outer;
    	this.ad = ad;
    }
	final NativeAdHelper$3 outer;
 final Ad ad;
	@Override
	public Object call(Object thrown) {
		ad.ad_type = "no-ad";
		return ad;
	}
}
