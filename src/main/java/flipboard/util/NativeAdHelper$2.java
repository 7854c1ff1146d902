package flipboard.util;

import flipboard.model.Ad;

import java.util.List;

import rx.functions.Func2;

final class NativeAdHelper$2 implements Func2 {
	NativeAdHelper$2(List list) {
		this.list=list;
	}
 final List list;
	@Override
	public final Object call(Object object, Object other) {
		Ad ad = (Ad)object;
		Ad otherAd = (Ad)other;
		int i = 0;
		if (ad.isNoAd()) {
			i = 1;
			if (otherAd.isNoAd()) i = this.list.indexOf(ad)
				- this.list.indexOf(otherAd);
		} else if (otherAd.isNoAd()) i = -1;
		else i = this.list.indexOf(ad) - this.list.indexOf(otherAd);
		return Integer.valueOf(i);
	}
}
