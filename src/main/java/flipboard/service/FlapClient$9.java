package flipboard.service;

import android.os.Bundle;

import flipboard.model.flapresponse.ShortenURLResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Stores the short link in the share extras when the server reports success.
 */
final class FlapClient$9 implements Func1<ShortenURLResponse,Observable<ShortenURLResponse>> {
    final Bundle bundle;
    FlapClient$9(Bundle bundle) {
        this.bundle = bundle;
    }
    @Override
    public final Observable<ShortenURLResponse> call(ShortenURLResponse response) {
        if (response.success) {
            // The bundle is changed in place, so the caller sees the link in its own Bundle
            // object.
            this.bundle.putString("flipboard.extra.reference.link", response.result);
        }
        return Observable.just(response);
    }
}
