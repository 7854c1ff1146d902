package flipboard.util;

import com.google.android.gms.ads.AdListener;

import java.io.IOException;

import rx.subjects.SerializedSubject;

final class NativeAdHelper$4 extends AdListener {
	NativeAdHelper$4(final SerializedSubject subject) {
		this.subject = subject;
	}
	final SerializedSubject subject;
	@Override
	public final void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		this.subject.onError(new IOException("Google error code " + errorCode));
		this.subject.onCompleted();
	}
}
