/*
 * Web view client for the flipmag page. It ends the loading state, routes the page's custom
 * flipboard and flipmag URLs to native actions, opens ordinary links outside the web view, and
 * serves bundled fonts. It reads and writes the owning detail view's fields directly, notably
 * loading, sourceMagazineUrls, pendingMagazineUrls, audioObserver and socialBarStyles. When the
 * page signals pagination-did-finish, the client hides the loading overlay, re-measures the
 * content and collects links. Those links are looked up so that a later tap can open a magazine
 * instead of a plain URL.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.service.Flap$SourceMagazineURLRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageTracker;
import flipboard.util.FLWebViewClient;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class FlipmagDetailViewTablet$FlipmagWebViewClient extends FLWebViewClient {
    final FlipmagDetailViewTablet tablet;

    public FlipmagDetailViewTablet$FlipmagWebViewClient(FlipmagDetailViewTablet tablet, Context context) {
        // The detail view's feedItem is read here, so the client has to be built after that field
        // is set, as the detail view's constructor does.
        super(context, tablet.feedItem);
        this.tablet = tablet;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Both measurements arrive later and are stored on the detail view as density-scaled
        // pixels.
        tablet.flipmag.getScrollHeight(new ScrollHeightCallback(tablet));
        tablet.flipmag.getScrollWidth(new ScrollWidthCallback(tablet));
        // Each page finish requests a lookup again for every link already collected.
        if(tablet.flipmagLinksEnabled) {
            if (tablet.pendingMagazineUrls != null && !tablet.pendingMagazineUrls.isEmpty()) {
                for (String sourceUrl : tablet.pendingMagazineUrls) {
                    if (tablet.sourceMagazineUrls == null) {
                        // The map exists before any request is sent, so SourceMagazineObserver has
                        // somewhere to put its results.
                        tablet.sourceMagazineUrls = new ArrayMap<>();
                    }
                    SourceMagazineObserver observer = new SourceMagazineObserver(tablet, sourceUrl);
                    // The link is URL-encoded before it is sent as the request parameter.
                    new Flap$SourceMagazineURLRequest(FlipboardManager.instance, FlipboardManager.instance.user).request(HttpUtil.urlEncode(sourceUrl), observer);
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Tablet mode fades the full overlay and phone mode fades the busy indicator, the same
        // choice made for pagination-did-finish.
        View v = FlipboardApplication.instance.isTabletMode ? tablet.loadingOverlay : tablet.loadingIndicator;
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                    tablet.flipboardManager.post(new FadeOutRunnable(tablet, v));
            }
        }
        // Clearing loading lets shouldOverrideUrlLoading open links again.
        tablet.loading = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any navigation whose URL contains flipCart=1 is counted as an add-to-cart, whether or
        // not the superclass then handles the URL.
        if(url!=null && url.contains("flipCart=1")){
            FlipboardManager.instance.addToCartCount++;
            UsageEvent.create(UsageEvent.EventAction.add_to_cart, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.item_partner_id, tablet.feedItem.getPartnerID())
                    .set(UsageEvent.CommonEventData.url, tablet.feedItem.sourceURL)
                    .set(UsageEvent.CommonEventData.item_id, tablet.feedItem.id).submit();
        }

        // The method returns true in every case, so the web view never navigates by itself. A link
        // opens only when the superclass did not handle it and the page is no longer loading, so
        // navigations during loading are dropped.
        if (!super.shouldOverrideUrlLoading(view, url) && !tablet.loading) {
            // A link already resolved to a magazine opens that magazine. For example, if
            // sourceMagazineUrls maps a.com/x to a magazine URL, a tap on a.com/x opens the
            // magazine; any other link goes to openUrl with the item's section.
            if(FlipboardManager.instance.flipmagLinksSupported && tablet.flipmagLinksEnabled && tablet.sourceMagazineUrls != null && tablet.sourceMagazineUrls.containsKey(url)) {
                FlipboardUtil.openMagazineUrl(tablet.getContext(), tablet.sourceMagazineUrls.get(url));
            } else {
                FlipboardUtil.openUrl(tablet.getContext(), url, tablet.feedItem.sectionID);
            }
        }
        return true;
    }

    @Override
    public final boolean handleFlipboardUrl(String url, WebView webView) throws UnsupportedEncodingException {
        // The superclass gets the first chance. After that, this method returns true for every
        // URL, whether or not it acts on it.
        if (super.handleFlipboardUrl(url, webView)) {
            return true;
        }

        if (url.startsWith("//audio")) {
            // Audio requests carry audioURL, title, artist and action query parameters
            Uri uri = Uri.parse("flipboard:" + url);

            // getQueryParameter returns a decoded value. When it finds nothing but the raw text
            // contains audioURL=, the fallback below copies the raw text instead.
            String audioURL = uri.getQueryParameter("audioURL");

            if (audioURL == null && url.contains("audioURL=")) {
                // For //audio?audioURL=x&action=pause, the value runs from just after the nine
                // characters of audioURL= to the next ampersand, giving x. Without an ampersand it
                // runs to the end of the string.
                int s = url.indexOf("audioURL=") + 9;

                if (s >= 0) {
                    int n = url.indexOf("&", s);
                    if (n >= 0) {
                        audioURL = url.substring(s, n);
                    } else {
                        audioURL = url.substring(s);
                    }
                }
            } else if (audioURL != null) {
                try {
                    // A value found by the parser is decoded a second time. An invalid escape is
                    // logged and clears the URL.
                    audioURL = URLDecoder.decode(audioURL, "UTF-8");
                } catch (IllegalArgumentException e) {
                    Log.mainLog.error(e);
                    audioURL = null;
                }
            }

            String action = uri.getQueryParameter("action");
            // The raw-text fallback for action is skipped for URLs that begin with //audio?title=.
            // For //audio?action=pause it skips the seven characters of action= and gives pause.
            if (action == null && url.contains("action=") && !url.startsWith("//audio?title=")) {
                int s = url.indexOf("action=") + 7;

                if (s >= 0) {
                    int n = url.indexOf("&", s);
                    if (n >= 0) {
                        action = url.substring(s, n);
                    } else {
                        action = url.substring(s);
                    }
                }
            }

            // With neither a URL nor an action there is nothing to play or control, so only a
            // failure toast is shown.
            if (audioURL == null && action == null) {
                FLToast.showMessage((FlipboardActivity) tablet.getContext(), tablet.getResources().getString(R.string.audio_load_failed));
                return true;
            }

            // With no audio manager, the URL is offered to any app that views audio, and the page
            // is told at once that playback finished.
            if (tablet.audioManager == null) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(audioURL), "audio/*");
                tablet.getContext().startActivity(intent);
                tablet.flipmag.audioPlaybackDidFinish();
            } else {
                // The observer is created once per detail view, keeps the first audio URL, and is
                // removed from the manager in onDetachedFromWindow.
                if (tablet.audioObserver == null) {
                    tablet.audioObserver = new AudioEventObserver(this, audioURL);
                    tablet.audioManager.addObserver(tablet.audioObserver);
                }

                // No action means play. An item with inline items and a section plays through the
                // manager's item path. Otherwise the single URL plays, with title and artist taken
                // from the query.
                if (action == null) {
                    if (tablet.feedItem != null && tablet.feedItem.inlineItems != null && tablet.feedItem.inlineItems.size() > 0 && tablet.feedItem.sectionID != null) {
                        tablet.audioManager.play(tablet.feedItem, tablet.flipboardManager.user.findSection(tablet.feedItem.sectionID), "playFromFlipmag");
                    } else {
                        tablet.audioManager.playUrl(audioURL, uri.getQueryParameter("title"), uri.getQueryParameter("artist"), "playFromFlipmag");
                    }
                } else {
                    if (action.equals("pause")) {
                        tablet.audioManager.pause("pauseFromFlipmag");
                    } else if (action.equals("")) {
                        FLAudioManager manager = tablet.audioManager;
                        if (manager.isServiceBound()) {
                            MediaPlayerService service = manager.mediaPlayerService;
                            if (service.currentItem != null && service.currentItem.url.equals(audioURL)) {
                                service.resume();
                            } else {
                                service.play(audioURL, null, null);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public final boolean handleFlipmagUrl(final String url, Uri uri, final WebView webView) throws UnsupportedEncodingException {
        // The superclass gets the first chance. Each call it does not take refreshes contentHeight
        // from the web view's content height, and the method returns true for every URL.
        if (super.handleFlipmagUrl(url, uri, webView)) {
            return true;
        }

        // For example, a content height of 1000 at density 1.5 stores 1500.
        tablet.setContentHeight((int) Math.ceil(tablet.webView.getContentHeight() * tablet.density));

        // Pagination has finished: loading ends, the content is measured again, and when links are
        // enabled the HTML is fetched so its anchors can be collected.
        if (url.equals("pagination-did-finish")) {
            View v = FlipboardApplication.instance.isTabletMode ? tablet.loadingOverlay : tablet.loadingIndicator;

            if (v != null) {
                if (v.getVisibility() == View.VISIBLE) {
                    tablet.flipboardManager.post(new FadeOutRunnable(tablet, v));
                }
            }
            tablet.loading = false;
            tablet.flipmag.getScrollHeight(new ScrollHeightCallback(tablet));
            tablet.flipmag.getScrollWidth(new ScrollWidthCallback(tablet));
            if(tablet.flipmagLinksEnabled) {
                tablet.flipmag.getHtml(new LinkCollectCallback(tablet));
            }

        } else if (url.equals("pageready")) {
            System.out.println("Page ready");
            boolean reportTimed = false;
            if (UsageTracker.loadItemId != null) {
                // Timing is reported only when the tracker's pending load belongs to this item and
                // a start time is set. The start time is then zeroed, so the same load is not
                // reported twice.
                if (tablet.feedItem != null && tablet.feedItem.id.equals((UsageTracker.loadItemId))) {
                    reportTimed = true;
                }
            }
            if (reportTimed && UsageTracker.loadStartTime > 0) {
                long startTime = UsageTracker.loadStartTime;
                long endTime = System.currentTimeMillis();
                FlipboardUsageManager.submitTimedPerformance(UsageEvent.EventAction.timing, "flipmag_load_no_aml", endTime - startTime);

                //reset
                UsageTracker.loadStartTime = 0;
            }
        } else if (url.startsWith("//log?msg=")) {
            String msg = url.substring(10);
        } else if (url.startsWith("//play-video")) {
            String inFilePath = url.substring(12);
            boolean isH264 = inFilePath.endsWith(".mp4") || inFilePath.contains("html5");
            Uri uri2 = Uri.parse("flvideo://" + (isH264 ? "h264" : "video") + inFilePath);
            Intent intent = new Intent(tablet.getContext(), VideoActivity.class);
            intent.putExtra("uri", uri2);
            tablet.getContext().startActivity(intent);

        } else if (url.startsWith("//showHTML")) {
            Intent intent = new Intent(tablet.getContext(), DetailActivityStayOnRotation.class);
            // Only the exact text //showHTML?url= is removed; the rest is passed on without
            // decoding.
            intent.putExtra("flipmag_show_html", url.replace("//showHTML?url=", ""));
            tablet.getContext().startActivity(intent);
        } else if (url.startsWith("//showImage")) {
            try {
                // Without a clientRect, the image opens in the full detail activity. With one, it
                // opens in a popup that starts from the image's on-screen frame.
                String imageSrc = uri.getQueryParameter("url");
                String clientRectString = uri.getQueryParameter("clientRect");
                if (clientRectString == null) {
                    FlipboardActivity activity = (FlipboardActivity) tablet.getContext();
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("detail_image_url", imageSrc);
                    intent.putExtra("sid", tablet.feedItem.sectionID);
                    tablet.getContext().startActivity(intent);
                    activity.overridePendingTransition(R.anim.read_activity_animation, R.anim.hold);
                } else {
                    try {
                        JSONObject rect = new JSONObject(clientRectString);
                        // The rectangle arrives in page units and is scaled by density. For
                        // example, left 10 and width 100 at density 2 give a Rect spanning from 20
                        // to 220.
                        float conv = tablet.getContext().getResources().getDisplayMetrics().density;
                        int left = (int) (rect.getInt("left") * conv);
                        int top = (int) (rect.getInt("top") * conv);
                        int width = (int) (rect.getInt("width") * conv);
                        int height = (int) (rect.getInt("height") * conv);
                        Rect imageFrame = new Rect(left, top, left + width, top + height);
                        Intent intent = new Intent(tablet.getContext(), ImagePopupActivity.class);
                        intent.putExtra("extra_image_url", imageSrc);
                        intent.putExtra("extra_source_url", tablet.feedItem.getSourceURL());
                        intent.putExtra("extra_image_rect", imageFrame);
                        intent.putExtra("extra_background_color", tablet.getResources().getColor(R.color.slicker_page_bg));
                        tablet.getContext().startActivity(intent);
                        ((Activity) context).overridePendingTransition(0, 0);
                    } catch (JSONException e) {
                        // Rectangle JSON that cannot be parsed falls back to the full detail
                        // activity.
                        log.error(e);
                        FlipboardActivity activity = (FlipboardActivity) tablet.getContext();
                        Intent intent = new Intent(activity, DetailActivity.class);
                        intent.putExtra("detail_image_url", imageSrc);
                        intent.putExtra("sid", tablet.feedItem.sectionID);
                        tablet.getContext().startActivity(intent);
                        activity.overridePendingTransition(R.anim.read_activity_animation, R.anim.hold);
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.mainLog.error(e);
            }

        } else if (url.startsWith("//update-pagecount?pageCount=")) {
            try {
                // 29 is the length of the //update-pagecount?pageCount= prefix. A count that is
                // not a number is logged, and the content is not re-measured.
                int pageCount = Integer.parseInt(url.substring(29));
                tablet.flipmag.getScrollHeight(new ScrollHeightCallback(tablet));
                tablet.flipmag.getScrollWidth(new ScrollWidthCallback(tablet));
            } catch (NumberFormatException e) {
                log.error(e);
            }
        } else if (url.startsWith("//update-pageindex?pageIndex=")) {
            try {
                int pageIndex = Integer.parseInt(url.substring(29));
            } catch (NumberFormatException e) {
                log.error(e);
            }
        } else if (url.startsWith("//update-snapshot?pageIndex=")) {
            try {
                int pageIndex = Integer.parseInt(url.substring(28));
            } catch (NumberFormatException e) {
                log.error(e);
            }
        } else if (url.startsWith("//update-stats?stats=")) {
            // stats updates are ignored

        } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
            try {
                // The text after the 33-character prefix is URL-decoded JSON that maps page index
                // strings to style names. Each entry is stored under its integer index. For
                // example, {"2":"hidden"} hides the social bar on web page 2.
                String socialBarStyleData = URLDecoder.decode(url.substring(33), "UTF-8");
                JSONObject barStyles = new JSONObject(socialBarStyleData);
                Iterator<String> keys = barStyles.keys();
                while (keys.hasNext()) {
                    String pageIndex = keys.next();
                    tablet.socialBarStyles.put(Integer.parseInt(pageIndex), barStyles.get(pageIndex).toString());
                }
            } catch (Exception e) {
                // Any decoding, JSON or number error stops the loop, and the entries stored before
                // the error remain.
                Log.mainLog.error(e);
            }
        } else if (url.startsWith("//request-jsonp?url=")) {
            try {
                String callbackUrl = URLDecoder.decode(url.substring(20), "UTF-8");
            } catch (IllegalArgumentException e) {
                Log.mainLog.error(e);
            }
        }

        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Font requests under /assets/fonts/ are served from the app's fonts assets when that file
        // name is bundled, or the same name with .otf and .ttf swapped. For example, a request for
        // Foo.otf when only Foo.ttf is bundled returns Foo.ttf. Any other request goes to the
        // superclass.
        if (url.contains("/assets/fonts/")) {
            try {
                String fontName = url.substring(url.lastIndexOf("/") + 1);
                if (isBundledFont(fontName)) {
                    return new WebResourceResponse("text/css", "UTF-8", tablet.getContext().getAssets().open("fonts/" + fontName));
                } else {
                    String newFontName;
                    if (fontName.endsWith(".otf")) {
                        newFontName = fontName.replace(".otf", ".ttf");
                    } else {
                        newFontName = fontName.replace(".ttf", ".otf");
                    }
                    if (isBundledFont(newFontName)) {
                        return new WebResourceResponse("text/css", "UTF-8", tablet.getContext().getAssets().open("fonts/" + newFontName));
                    }
                }
            } catch (IOException e) {
                Log.mainLog.error(e);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    private boolean isBundledFont(String name) throws IOException {
        // The fonts asset folder is listed again on each call.
        return Arrays.asList(tablet.getResources().getAssets().list("fonts")).contains(name);
    }
}
