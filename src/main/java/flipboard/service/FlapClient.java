/*
 * Builds one shared Retrofit proxy for the Flap endpoints and wraps several of them in RxJava
 * pipelines for the app. The proxy is created on the first getNetwork call and then reused by
 * every helper and nested class here; it uses the OkHttp client, the JSON converter and an
 * interceptor that adds the user, device and locale parameters to each request. The helpers chain
 * small nested functions: they move blocking work to the io scheduler, reshape responses, tag or
 * filter items, record timeouts as performance events, and deliver results on the main thread
 * through the activity's lifecycle transformer.
 */
package flipboard.service;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.SearchResultItem;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.ImageToUpload;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlapClient {
    private static FlapNetwork network;

    /**
     * The endpoint and debug log level are read only while building, so changes to server_baseurl
     * or debugMode after the first call are not seen by the cached proxy.
     */
    public static FlapNetwork getNetwork() {
        if (network == null) {

            RestAdapter.Builder rab = new RestAdapter.Builder();
            rab.setClient(new OkClient(NetworkManager.instance.httpClient));
            rab.setEndpoint(FlipboardManager.instance.prefs.getString("server_baseurl", "https://prod.service.example"));
            // Requests run on Flap.requestExecutor; results for the callback-style methods of
            // FlapNetwork are delivered on FlipboardManager.callbackExecutor.
            rab.setExecutors(Flap.requestExecutor, FlipboardManager.callbackExecutor);
            if (FlipboardManager.instance.debugMode) {
                rab.setLogLevel(RestAdapter.LogLevel.FULL);
            }
            rab.setConverter(new FlapClient$JsonConverter());
            // The interceptor runs for every request and also fills the {uid} path segment that
            // every FlapNetwork path contains.
            rab.setRequestInterceptor(new CommonParamsInterceptor());

            network = rab.build().create(FlapNetwork.class);
        }
        return network;
    }

    /**
     * subscribeOn moves the blocking request and parsing onto the io scheduler. Each parsed item
     * then passes the mention filter, and any item that passes is stamped with the query that
     * produced it.
     */
    public static Observable<SearchResultItem> searchPeopleToMention(final String query) {
        return Observable.create(new PeopleToMentionOnSubscribe(query)).subscribeOn(Schedulers.io()).filter(new MentionCategoryFilter()).doOnNext(new TagSearchTermAction(query));
    }

    public static Observable<String> uploadImage(final ImageToUpload image) {
        // subscribeOn puts the flatMap on the io scheduler, so the image header decode and file
        // upload stay off the caller's thread; the final map keeps only the result string of the
        // server's response.
        return Observable.just(image).subscribeOn(Schedulers.io()).flatMap(new UploadImageFunc()).map(new UploadResultFunc());
    }

    public static Observable<Pair<String, String>> shortenSection2(final FlipboardActivity activity, final String sectionId, final String title, final String imageUrl, boolean inviteToContribute) {
        // When inviteToContribute is false, createAction is null and Retrofit leaves that field
        // out of the form. The map throws on an unsuccessful response; doOnError comes after
        // observeOn, so the error dialog is shown on the main thread, and the error still reaches
        // the subscriber.
        return getNetwork().shortenSection(sectionId, title, imageUrl, inviteToContribute ? "inviteToContribute" : null)
                .subscribeOn(Schedulers.io())
                .map(new ShortenSectionResponseFunc())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new ShortenSectionErrorAction(activity))
                .compose(activity.<Pair<String, String>>newProgressDialogParams().toLifecycleTransformer());
    }

    public static Observable<ShortenURLResponse> shortenUrl(FlipboardActivity activity, final Bundle shareExtras, String url) {
        // The 10 second timeout covers only the request; the timeout action sits before flatMap,
        // so it sees the TimeoutException as well as network errors. The short link is written
        // into shareExtras before delivery moves to the main thread.
        return getNetwork().shortenURL(url)
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(new ShortenUrlTimeoutAction())
                .flatMap(new StoreShortLinkFunc(shareExtras))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<ShortenURLResponse>newProgressDialogParams().toLifecycleTransformer());
    }

    /**
     * @param url shortened url to be lengthened
     */
    public static Observable<LengthenURLResponse> lengthenUrl(String url) {
        // No observeOn is applied, so subscribers receive the result or the timeout error on
        // whatever thread emits it.
        return getNetwork().lengthenURL(url)
                .timeout(10, TimeUnit.SECONDS)
                .doOnError(new LengthenUrlTimeoutAction());
    }

    static final class CommonParamsInterceptor implements RequestInterceptor {
        CommonParamsInterceptor() {}

        @Override
        public final void intercept(RequestInterceptor.RequestFacade request) {
            User user = FlipboardManager.instance.user;
            // A missing user yields "0"; a user with uid 1234 yields "1234". The same string is
            // sent as the userid query parameter and substituted into the {uid} path.
            String userid = String.valueOf(user == null ? (Object) Integer.valueOf(0) : (Object) user.uid);
            request.addQueryParam("userid", userid);
            request.addQueryParam("udid", FlipboardManager.instance.udid);
            request.addQueryParam("tuuid", FlipboardManager.instance.tuuid);
            request.addQueryParam("ver", FlipboardManager.instance.getVersion());
            request.addQueryParam("device", FlipboardManager.instance.getDeviceName());
            request.addPathParam("uid", userid);
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String locString = locale.toString();
            // When no content guide locale is stored, the device locale string, such as en_US, is
            // sent as locale_cg.
            String contentGuideLocale = FlipboardManager.instance.prefs.getString("content_guide_locale", locString);
            // The lang value comes from FlipboardManager.resolveLanguage, given both the bare
            // language, such as en, and the full locale string.
            request.addQueryParam("lang", FlipboardManager.resolveLanguage(language, locString));
            request.addQueryParam("locale", locString);
            // The screen diagonal is sent with one decimal place, so 5.46 becomes 5.5.
            request.addQueryParam("screensize", Format.format("%.1f", Float.valueOf(FlipboardApplication.instance.getScreenDiagonal())));
            request.addQueryParam("locale_cg", contentGuideLocale);
            if (FlipboardManager.instance.debugMode) {
                request.addQueryParam("flipster", "1");
            }
        }
    }

    /**
     * Writes the search term straight into each item as it passes, so downstream subscribers see
     * items already tagged.
     */
    static final class TagSearchTermAction implements Action1<SearchResultItem> {
        final String term;

        TagSearchTermAction(String term) {
            this.term = term;
        }

        @Override
        public final void call(SearchResultItem item) {
            item.searchTerm = this.term;
        }
    }

    static final class MentionCategoryFilter implements Func1<SearchResultItem, Boolean> {
        @Override
        public final Boolean call(SearchResultItem item) {
            // An item with a null category or any category other than CATEGORY_MENTION is dropped.
            if ((item.category != null) && (item.category.equals(SearchResultItem.CATEGORY_MENTION))) {
                return true;
            }
            return false;
        }
    }

    static final class PeopleToMentionOnSubscribe implements Observable.OnSubscribe<SearchResultItem> {
        final String term;

        PeopleToMentionOnSubscribe(String term) {
            this.term = term;
        }

        /**
         * Performs a synchronous request, then streams the response body through JsonIterator and
         * emits each SearchResultItem as soon as it is parsed. onCompleted is reached only after
         * the iterator is exhausted. Network failures, parse failures and exceptions thrown by a
         * subscriber's onNext are all passed to onError.
         */
        @Override
        public final void call(Subscriber<? super SearchResultItem> subscriber) {
            try {
                JsonIterator iterator = JsonSerializationWrapper.iterate(FlapClient.getNetwork().getPeopleToMention(this.term).getBody().in(), SearchResultItem.class);
                while (iterator.hasNext()) {
                    subscriber.onNext((SearchResultItem) iterator.next());
                }
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            }
        }
    }

    static final class UploadResultFunc implements Func1<FlapObjectResult<String>, String> {
        @Override
        public final String call(FlapObjectResult<String> result) {
            // Only the result string is kept; the rest of the FlapObjectResult is discarded.
            return result.result;
        }
    }

    static final class UploadImageFunc implements Func1<ImageToUpload, Observable<FlapObjectResult<String>>> {
        @Override
        public final Observable<FlapObjectResult<String>> call(ImageToUpload image) {
            // inJustDecodeBounds makes decodeFile read only the image dimensions, without
            // allocating pixels; if the file cannot be decoded, Android sets outWidth and
            // outHeight to -1, and those values are sent.
            File file = new File(image.path);
            String imagePath = file.getAbsolutePath();
            int width;
            int height;
            String mimeType;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            width = options.outWidth;
            height = options.outHeight;
            mimeType = HttpUtil.getMimeType(file);
            // A file whose MIME type HttpUtil cannot determine is uploaded as image/jpeg.
            if (mimeType == null) {
                mimeType = "image/jpeg";
            }
            // The whole file becomes the request body, with the width, height and reserved value
            // sent as query parameters.
            return FlapClient.getNetwork().uploadImage(width, height, image.reserved, new TypedFile(mimeType, file));
        }
    }

    static final class ShortenSectionErrorAction implements Action1<Throwable> {
        final FlipboardActivity activity;
        ShortenSectionErrorAction(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Throwable throwable) {
            // The same fixed message is shown for every error; the throwable itself is not
            // inspected.
            final FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setMessage(R.string.magazine_shorten_url_error);
            dialog.setPositiveText(R.string.button_ok);
            dialog.show(this.activity.getSupportFragmentManager(), "error");
        }

    }

    static final class ShortenSectionResponseFunc implements Func1<ShortenSectionResponse, Pair<String, String>> {
        @Override
        public Pair<String, String> call(ShortenSectionResponse response) {
            // A response with success false becomes an exception carrying the server's
            // errormessage, which sends the chain down its error path.
            if (!response.success) {
                throw new RuntimeException(response.errormessage);
            }
            String sectionId = response.result;
            // The raw result is normalized with FlipboardManager.toSectionId before it is paired
            // with the permalink.
            sectionId = FlipboardManager.toSectionId(sectionId);
            String sectionLink = response.getPermalink();
            return new Pair<String, String>(sectionId, sectionLink);
        }
    }

    static final class StoreShortLinkFunc implements Func1<ShortenURLResponse,Observable<ShortenURLResponse>> {
        final Bundle bundle;
        StoreShortLinkFunc(Bundle bundle) {
            this.bundle = bundle;
        }
        @Override
        public final Observable<ShortenURLResponse> call(ShortenURLResponse response) {
            // An unsuccessful response is still passed downstream unchanged; only a successful one
            // stores its short link under flipboard.extra.reference.link.
            if (response.success) {
                this.bundle.putString("flipboard.extra.reference.link", response.result);
            }
            return Observable.just(response);
        }
    }

    static final class ShortenUrlTimeoutAction implements Action1<Throwable> {
        @Override
        public final void call(Throwable throwable) {
            // Only timeouts are reported as an unwanted performance event; other errors pass
            // through without being recorded.
            if ((throwable instanceof TimeoutException)) {
                FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "shorten_url_timeout");
            }
        }
    }

    static final class LengthenUrlTimeoutAction implements Action1<Throwable> {
        @Override
        public final void call(Throwable throwable) {
            // Same check as the shorten case, recorded under its own event name.
            if ((throwable instanceof TimeoutException)) {
                FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "lengthen_url_timeout");
            }
        }
    }
}
