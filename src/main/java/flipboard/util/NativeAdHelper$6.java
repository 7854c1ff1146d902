package flipboard.util;

import com.google.ads.formats.NativeAppInstallAd;
import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;

import flipboard.model.Ad;

import rx.subjects.SerializedSubject;

final class NativeAdHelper$6 implements NativeAppInstallAd$OnAppInstallAdLoadedListener {
	NativeAdHelper$6(final Ad ad, final SerializedSubject st) {
		this.ad = ad;
		this.subject = st;
	}
	final Ad ad;
	final SerializedSubject subject;
	@Override
	public final void a(NativeAppInstallAd appInstallAd) {
		ad.item = NativeAdHelper.createAppInstallAdItem(appInstallAd, ad);
		subject.onNext(ad);
		subject.onCompleted();
	}
}
