package flipboard.util;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Format;

import java.io.IOException;

import rx.subjects.SerializedSubject;

final class NativeAdHelper$7 implements AdListener {
	NativeAdHelper$7(SerializedSubject subject, Ad ad, NativeAd na) {
		this.ad = ad;
		this.subject = subject;
		this.facebookNativeAd = na;
	}
	final SerializedSubject subject;
	final Ad ad;
	final NativeAd facebookNativeAd;
	@Override
	public final void a(com.facebook.ads.Ad ad, AdError error) {
		String errorString;
		if (error != null) errorString = Format.format("Facebook error %s (%s)", new Object[] { error.h,
			Integer.valueOf(error.g)
		});
		else errorString = "Facebook error, error object is null";
		subject.onError(new IOException(errorString));
	}

	@Override
	public final void a() {
		ad.item = NativeAdHelper.createFacebookAdItem(facebookNativeAd, ad);
		subject.onNext(ad);
		subject.onCompleted();
	}

	@Override
	public final void a(com.facebook.ads.Ad ad) {
		// The parameter shadows the field, so this.ad is needed for the click values and tracking
		// URLs.
		FLAdManager.trackClick(this.ad.click_value, this.ad.click_tracking_urls);
	}
}
