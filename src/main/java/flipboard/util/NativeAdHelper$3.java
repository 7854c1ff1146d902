package flipboard.util;

import flipboard.model.Ad;

import rx.Observable;
import rx.functions.Func1;

final class NativeAdHelper$3 implements Func1 {
	@Override
	public final Object call(Object object) {
		// Chooses the loader by ad_type, which must not be null. An unknown type errors, and that
		// error becomes "no-ad" too.
		Ad ad = (Ad)object;
		Observable observable;
		if (ad.ad_type.equals("native_google")) observable = NativeAdHelper.loadGoogleAd(ad);
		else if (ad.ad_type.equals("native_facebook")) observable = NativeAdHelper.loadFacebookAd(ad);
		else observable = Observable.error(new IllegalArgumentException(new StringBuilder().append("Unknown ad type: ").append(ad.ad_type).toString()));
		return observable.onErrorReturn(new NativeAdHelper$3$1(this, ad));
	}
}
