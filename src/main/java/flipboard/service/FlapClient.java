package flipboard.service;

import android.os.Bundle;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.io.NetworkManager;
import flipboard.model.LengthenURLResponse;
import flipboard.model.SearchResultItem;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.util.ImageToUpload;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static entry point for the Flap API: builds the Retrofit service lazily and wraps a few
 * endpoints in Rx chains.
 */
public class FlapClient {
    private static FlapNetwork network;

    public static FlapNetwork getNetwork() {
        // Lazy init without locking; two threads arriving together can each build an adapter, and
        // the last assignment wins.
        if (network == null) {

            RestAdapter.Builder rab = new RestAdapter.Builder();
            rab.setClient(new OkClient(NetworkManager.instance.httpClient));
            // The endpoint is read once, so a later change to "server_baseurl" has no effect until
            // the process restarts.
            rab.setEndpoint(FlipboardManager.instance.prefs.getString("server_baseurl", "https://prod.service.example"));
            rab.setExecutors(Flap.requestExecutor, FlipboardManager.callbackExecutor);
            // Full request and response logging is turned on only in debug mode.
            if (FlipboardManager.instance.debugMode) {
                rab.setLogLevel(RestAdapter.LogLevel.FULL);
            }
            rab.setConverter(new FlapClient$JsonConverter());
            // Every request made through this service gets the shared query and {uid} path
            // parameters from this interceptor.
            rab.setRequestInterceptor(new FlapClient$1());

            network = rab.build().create(FlapNetwork.class);
        }
        return network;
    }

    public static Observable<SearchResultItem> searchPeopleToMention(final String query) {
        // The people search runs on a background scheduler, keeps only items in the mention
        // category and tags each one with the query it matched.
        return Observable.create(new FlapClient$4(query)).subscribeOn(Schedulers.io()).filter(new FlapClient$3()).doOnNext(new FlapClient$2(query));
    }

    public static Observable<String> uploadImage(final ImageToUpload image) {
        // Reads the image bounds and uploads on a background scheduler, then emits only the result
        // string the server returns.
        return Observable.just(image).subscribeOn(Schedulers.io()).flatMap(new FlapClient$6()).map(new FlapClient$5());
    }

    public static Observable<Pair<String, String>> shortenSection2(final FlipboardActivity activity, final String sectionId, final String title, final String imageUrl, boolean inviteToContribute) {
        // The create action is sent only when inviting contributors; a null field is left out of
        // the form body.
        return getNetwork().shortenSection(sectionId, title, imageUrl, inviteToContribute ? "inviteToContribute" : null)
                .subscribeOn(Schedulers.io())
                .map(new FlapClient$8())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new FlapClient$7(activity))
                .compose(activity.<Pair<String, String>>newProgressDialogParams().toLifecycleTransformer());
    }

    public static Observable<ShortenURLResponse> shortenUrl(FlipboardActivity activity, final Bundle shareExtras, String url) {
        // Logs a timeout event, writes the short link into shareExtras, then delivers on the main
        // thread.
        return getNetwork().shortenURL(url)
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(new FlapClient$10())
                .flatMap(new FlapClient$9(shareExtras))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<ShortenURLResponse>newProgressDialogParams().toLifecycleTransformer());
    }

    /**
     * @param url shortened url to be lengthened
     */
    public static Observable<LengthenURLResponse> lengthenUrl(String url) {
        // Timeouts are logged as a usage event, but the error still reaches the subscriber.
        return getNetwork().lengthenURL(url)
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(new FlapClient$11());
    }

}
