/*
 * Turns Google and Facebook native ad creatives into feed items and picks which configured ad to
 * show. Each creative becomes a synthetic "post" item with sharing, liking and replying turned
 * off, wrapped in a "native-ad" item whose refersTo points to it and which carries the Ad. sortAds
 * starts loading every ad on the main thread through loadGoogleAd or loadFacebookAd, replaces any
 * failure with the same Ad marked "no-ad", sorts the results so loaded ads come first in list
 * order, and emits the first one. Each loader returns a replaying subject that the listener
 * classes at the end fill once the network answers.
 */
package flipboard.util;

import android.os.Bundle;
import android.os.SystemClock;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAd$Image;
import com.google.ads.AdLoader;
import com.google.ads.AdLoader$Builder;
import com.google.ads.AdLoader$RequestListener;
import com.google.ads.ag;
import com.google.ads.an;
import com.google.ads.formats.NativeAppInstallAd;
import com.google.ads.formats.NativeAppInstallAd$OnAppInstallAdLoadedListener;
import com.google.ads.formats.NativeContentAd;
import com.google.ads.formats.NativeContentAd$OnContentAdLoadedListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.operators.OperatorToObservableSortedList;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;

/**
 * Helper class for Native Ads
 *
 */
public class NativeAdHelper {


    /**
     * Wraps the advertisement in the native-ad object which refers the synthetic object
     */
    public static FeedItem createFacebookAdItem(com.facebook.ads.NativeAd creative, Ad ad) {
        FeedItem item = new FeedItem();
        // The id comes from the placement, so two ads from one placement get the same id.
        item.id = "synthetic-facebook-ad-post" + creative.placementId;
        item.type = "post";
        Image image = new Image();

        // The cover image is null when the ad has not loaded, which selects the placeholder branch
        // below.
        NativeAd$Image adImage = !creative.isAdLoaded() ? null : creative.adContent.coverImage;

        // Without a cover image the post gets fixed placeholder text and a 796 by 416 image.
        if (adImage == null) {
            item.title = "Test Facebook ad, they didn't return anything";
            item.strippedExcerptText = "Facebook often returns little text";
            image.mediumURL = "http://lorempixel.com/720/400?param" + SystemClock.elapsedRealtime();
            image.original_width = 796;
            image.original_height = 416;
        } else {
            item.title = !creative.isAdLoaded() ? null : creative.adContent.title;
            item.strippedExcerptText = !creative.isAdLoaded() ? null : creative.adContent.body;
            item.authorDisplayName = !creative.isAdLoaded() ? null : creative.adContent.socialContext;

            // The call-to-action text is copied only when the config flag is on; otherwise it
            // stays unset.
            if (FlipboardManager.instance.getConfig().UseCallToActionOnFacebookNativeAds) {
                item.callToActionText = creative.isAdLoaded() ? creative.adContent.callToAction : null;
            }

            image.mediumURL = adImage.url;
            image.original_width = adImage.width;
            image.original_height = adImage.height;
        }

        item.canShareLink = false;
        item.canShare = false;
        item.canLike = false;
        item.canReply = false;
        item.image = image;
        item.flintAd = ad;

        // The wrapper keeps the Facebook creative so the feed can reach it; its id is "ad-" plus
        // the placement.
        FeedItem adItem = new FeedItem();
        adItem.type = "native-ad";
        adItem.refersTo = item;
        adItem.id = "ad-" + creative.placementId;
        adItem.facebookNativeAd = creative;
        adItem.flintAd = ad;
        return adItem;
    }

    /**
     * Wraps an already built item, reusing its id and attaching the Ad, without building a new
     * post.
     */
    public static FeedItem wrapInNativeAdItem(FeedItem adItem, Ad ad) {
        FeedItem nativeAd = new FeedItem();
        nativeAd.type = "native-ad";
        nativeAd.refersTo = adItem;
        nativeAd.id = adItem.id;
        nativeAd.flintAd = ad;
        return nativeAd;
    }

    public static FeedItem createAppInstallAdItem(NativeAppInstallAd appInstallAd, Ad ad) {
        // The shared helper creates the post and its empty Image; this method then fills them from
        // the app-install creative.
        FeedItem nativeAd = createGoogleNativeAdItem(appInstallAd, ad);
        FeedItem adItem = nativeAd.refersTo;

        adItem.title = appInstallAd.getHeadline();
        adItem.strippedExcerptText = appInstallAd.getBody();
        adItem.authorDisplayName = appInstallAd.getAdvertiser();
        adItem.callToActionText = appInstallAd.getCallToAction();

        Image image = adItem.image;
        image.drawable = appInstallAd.getImage();
        // Width and height come from the creative's image drawable's intrinsic size.
        image.original_width = appInstallAd.getImage().getIntrinsicWidth();
        image.original_height = appInstallAd.getImage().getIntrinsicHeight();

        return nativeAd;
    }

    public static FeedItem createContentAdItem(NativeContentAd contentAd, Ad ad) {
        // Same steps as createAppInstallAdItem, reading the content ad's headline, body,
        // advertiser, call to action and image.
        FeedItem nativeAd = createGoogleNativeAdItem(contentAd, ad);
        FeedItem adItem = nativeAd.refersTo;
        adItem.title = contentAd.getHeadline();
        adItem.strippedExcerptText = contentAd.getBody();
        adItem.authorDisplayName = contentAd.getAdvertiser();
        adItem.callToActionText = contentAd.getCallToAction();

        Image image = adItem.image;
        image.drawable = contentAd.getImage();
        image.original_width = contentAd.getImage().getIntrinsicWidth();
        image.original_height = contentAd.getImage().getIntrinsicHeight();

        return nativeAd;
    }

    private static FeedItem createGoogleNativeAdItem(com.google.ads.formats.NativeAd creative, Ad ad) {
        FeedItem item = new FeedItem();
        // The ids use the current time in milliseconds, so two items built in the same millisecond
        // share an id.
        item.id = "synthetic-google-ad-post-" + System.currentTimeMillis();
        item.type = "post";
        Image image = new Image();

        item.canShareLink = false;
        item.canShare = false;
        item.canLike = false;
        item.canReply = false;
        item.image = image;
        item.flintAd = ad;

        FeedItem adItem = new FeedItem();
        adItem.type = "native-ad";
        adItem.refersTo = item;
        adItem.id = "ad-google-" + System.currentTimeMillis();
        adItem.flintAd = ad;
        // Keeps the Google creative on the wrapper; the caller then fills the text and image of
        // the post it refers to.
        adItem.googleNativeAd = creative;

        return adItem;
    }

    /**
     * Loads the ads and emits the first one that loaded, by its position in the list
     */
    public static Observable<Ad> sortAds(List<Ad> availableAds) {
        // The list is split into single ads, each load starts on the main thread as loadGoogleAd
        // requires, and flatMap runs the loads at once. The sorted list waits for every load to
        // end, so the result arrives only after the slowest one. E.g. [A, B, C] where A fails and
        // B and C load sorts to [B, C, A] and emits B. With an empty list, FirstAdFunc's get(0)
        // throws and map passes that on as an error.
        return Observable.just(availableAds)
                .concatMap(new OneByOne<Ad>())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new LoadAdFunc())
                .observeOn(Schedulers.computation())
                .lift(new OperatorToObservableSortedList<Ad>(new CompareAdsFunc(availableAds)))
                .map(new FirstAdFunc());
    }

    /**
     * Loads a google ad
     */
    public static Observable<Ad> loadGoogleAd(final Ad ad) {
        FlipboardManager.assertMainThread("NativeAdHelper:handleGoogleAd");
        // A replay subject hands the result to subscribers that arrive after the load ends; the
        // serialized wrapper orders calls made from different threads.
        final SerializedSubject<Ad, Ad> subject = new SerializedSubject<Ad, Ad>(ReplaySubject.<Ad>create());

        AdLoader$Builder builder = new AdLoader$Builder(FlipboardApplication.instance,
                ad.placement_id);
        // AppInstallAdLoadedListener handles app-install ads, ContentAdLoadedListener content ads and
        // GoogleAdFailureListener failures.
        builder.appInstallAdLoadedListener = new AppInstallAdLoadedListener(ad, subject);
        builder.contentAdLoadedListener = new ContentAdLoadedListener(ad, subject);
        builder.adListener = new GoogleAdFailureListener(subject);

        // The loader is built straight from the builder's fields, including the three listeners
        // set above.
        AdLoader loader = new AdLoader(builder.context, new an(builder.context), new ag(), builder.requestFactory,
                builder.adListener, builder.appInstallAdLoadedListener, builder.contentAdLoadedListener,
                builder.adUnitId, builder.options);

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        // The extras are copied, or an empty bundle is made when there are none, so the request's
        // own bundle is not changed.
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        Bundle extrasCopy;
        if (extras == null) {
            extrasCopy = new Bundle();
        } else {
            extrasCopy = new Bundle(extras);
        }
        PublisherAdRequest.Builder requestBuilder = loader.requestFactory.newRequestBuilder(request);
        // When the native extras cannot be added, failure code 1 goes to the adListener, which is
        // the GoogleAdFailureListener, so the subject ends with an error.
        if (!loader.addNativeExtras(extrasCopy)) {
            if (loader.adListener != null) {
                loader.adListener.onAdFailedToLoad(1);
            }
        } else {
            // A fluid PublisherAdView does the request, with a RequestListener as both its app
            // event and ad listener.
            PublisherAdView adView = new PublisherAdView(loader.context);
            adView.setAdSizes(AdSize.FLUID);
            adView.setAdUnitId(loader.adUnitId);
            AdLoader$RequestListener listener = new AdLoader$RequestListener(loader, adView);
            adView.setAppEventListener(listener);
            adView.setAdListener(listener);
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extrasCopy);
            adView.loadAd(requestBuilder.build());
        }
        // Returned before the load ends; the listeners push the result or error into it later.
        return subject;
    }

    /**
     * Time in elapsedRealtime of the last Facebook request that was started; it starts at 0 and is
     * shared by all calls.
     */
    private static long lastFacebookRequestTime;

    /**
     * Loads a Facebook native ad
     */
    public static Observable<Ad> loadFacebookAd(final Ad ad) {
        final NativeAd facebookNativeAd;
        // In test mode no Facebook request is made and the subject ends with an error at once.
        if (FlipboardManager.testMode) {
            facebookNativeAd = null;
        } else {
            // At most one new Facebook ad request every 10 seconds
            String placement_id = ad.placement_id;
            long now = SystemClock.elapsedRealtime();
            // E.g. a last request at 100000 ms and now 108000 ms gives 8000, so no request is
            // made; at 110001 ms one is allowed and the time is updated.
            if (now - lastFacebookRequestTime > 10 * 1000) {
                lastFacebookRequestTime = now;
                facebookNativeAd = new NativeAd(FlipboardApplication.instance, placement_id);
            } else {
                facebookNativeAd = null;
            }
        }

        final SerializedSubject<Ad, Ad> subject = new SerializedSubject<Ad, Ad>(ReplaySubject.<Ad>create());
        if (facebookNativeAd != null) {
            // The listener is attached before loadAd so each callback reaches this subject.
            facebookNativeAd.adListener = new FacebookAdListener(subject, ad, facebookNativeAd);
            facebookNativeAd.loadAd();
        } else {
            // NoAdOnErrorFunc turns this error into a "no-ad".
            subject.onError(new RuntimeException("No Facebook native ad object"));
        }
        // Subscribers get either the loaded ad, with its item set, or the error.
        return subject;

    }

    /**
     * Takes the head of the sorted list, which is the ad that sortAds emits.
     */
    static final class FirstAdFunc implements Func1 {
    	@Override
    	public final Object call(Object object) {
    		List list = (List)object;
    		return (Ad)list.get(0);
    	}
    }

    /**
     * Orders ads that loaded before "no-ad" ads, and ads of the same kind by their index in the
     * original list. E.g. list [A, B] with A failed and B loaded gives compare(A, B) = 1, so B
     * comes first. indexOf finds each ad because the loaders and NoAdOnErrorFunc emit the Ad
     * objects taken from that list.
     */
    static final class CompareAdsFunc implements Func2 {
    	CompareAdsFunc(List list) {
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

    /**
     * Picks the loader by ad_type; an unknown type becomes an IllegalArgumentException, which is
     * then handled like any failed load.
     */
    static final class LoadAdFunc implements Func1 {
    	@Override
    	public final Object call(Object object) {
    		Ad ad = (Ad)object;
    		Observable observable;
    		if (ad.ad_type.equals("native_google")) observable = NativeAdHelper.loadGoogleAd(ad);
    		else if (ad.ad_type.equals("native_facebook")) observable = NativeAdHelper.loadFacebookAd(ad);
    		else observable = Observable.error(new IllegalArgumentException(new StringBuilder().append("Unknown ad type: ").append(ad.ad_type).toString()));
    		// onErrorReturn turns any load error into one "no-ad" value, so one failed ad does not
    		// end the whole flatMap in sortAds.
    		return observable.onErrorReturn(new NoAdOnErrorFunc(this, ad));
    	}
    }

    static class NoAdOnErrorFunc implements Func1 {
    	NoAdOnErrorFunc (LoadAdFunc outer, Ad ad) {
        	this.outer = outer;
        	this.ad = ad;
        }
    	final LoadAdFunc outer;
     final Ad ad;
    	@Override
    	public Object call(Object thrown) {
    		// Changes the Ad in place, so the element in the caller's list is marked "no-ad" too.
    		ad.ad_type = "no-ad";
    		return ad;
    	}
    }

    /**
     * Turns a Google load failure into an IOException carrying the error code on the subject.
     */
    static final class GoogleAdFailureListener extends AdListener {
    	GoogleAdFailureListener(final SerializedSubject subject) {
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

    /**
     * On success, stores the built item on the Ad, then emits the Ad once and completes the
     * subject.
     */
    static final class ContentAdLoadedListener implements NativeContentAd$OnContentAdLoadedListener {
    	ContentAdLoadedListener(final Ad ad, final SerializedSubject st) {
    		this.ad = ad;
    		this.subject = st;
    	}
    	final SerializedSubject subject;
    	final Ad ad;
    	@Override
    	public final void onContentAdLoaded(NativeContentAd contentAd) {
    		// Built before emitting, so subscribers find ad.item already set.
    		ad.item = NativeAdHelper.createContentAdItem(contentAd, ad);
    		subject.onNext(ad);
    		subject.onCompleted();
    	}
    }

    /**
     * Same as ContentAdLoadedListener, but for app-install creatives.
     */
    static final class AppInstallAdLoadedListener implements NativeAppInstallAd$OnAppInstallAdLoadedListener {
    	AppInstallAdLoadedListener(final Ad ad, final SerializedSubject st) {
    		this.ad = ad;
    		this.subject = st;
    	}
    	final Ad ad;
    	final SerializedSubject subject;
    	@Override
    	public final void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
    		ad.item = NativeAdHelper.createAppInstallAdItem(appInstallAd, ad);
    		subject.onNext(ad);
    		subject.onCompleted();
    	}
    }

    /**
     * Feeds a Facebook load into the subject: errors become an IOException, a loaded ad is built
     * from the creative this listener holds, and a click is reported through FLAdManager.
     */
    static final class FacebookAdListener implements com.facebook.ads.AdListener {
    	FacebookAdListener(SerializedSubject subject, Ad ad, NativeAd na) {
    		this.ad = ad;
    		this.subject = subject;
    		this.facebookNativeAd = na;
    	}
    	final SerializedSubject subject;
    	final Ad ad;
    	final NativeAd facebookNativeAd;
    	@Override
    	public final void onError(com.facebook.ads.Ad ad, AdError error) {
    		String errorString;
    		// The message holds the error text and code; a null error object gets a fixed message
    		// instead.
    		if (error != null) errorString = Format.format("Facebook error %s (%s)", new Object[] { error.errorMessage,
    			Integer.valueOf(error.errorCode)
    		});
    		else errorString = "Facebook error, error object is null";
    		subject.onError(new IOException(errorString));
    	}

    	@Override
    	public final void onAdLoaded() {
    		ad.item = NativeAdHelper.createFacebookAdItem(facebookNativeAd, ad);
    		subject.onNext(ad);
    		subject.onCompleted();
    	}

    	@Override
    	public final void onAdClicked(com.facebook.ads.Ad ad) {
    		// this.ad is the Flipboard Ad, since the parameter named ad here is the Facebook one;
    		// its click value and tracking URLs are reported.
    		FLAdManager.trackClick(this.ad.click_value, this.ad.click_tracking_urls);
    	}
    }
}
