package flipboard.util;

import com.google.ads.formats.NativeContentAd;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;

import flipboard.model.Ad;

import rx.subjects.SerializedSubject;

final class NativeAdHelper$5 implements NativeContentAd$OnContentAdLoadedListener {
	NativeAdHelper$5(final Ad ad, final SerializedSubject st) {
		this.ad = ad;
		this.subject = st;
	}
	final SerializedSubject subject;
	final Ad ad;
	@Override
	public final void a(NativeContentAd contentAd) {
		ad.item = NativeAdHelper.createContentAdItem(contentAd, ad);
		subject.onNext(ad);
		subject.onCompleted();
	}
}
