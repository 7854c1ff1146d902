/*
 * Shows one flipmag article as pages in a flipper. The first child holds a web view that the
 * magazine's JavaScript paginates, and pageViews inserts native pages at chosen page numbers. The
 * constructor inflates the layout, shows the loading overlay, and sets up the web view, client and
 * bridge, leaving the magazine URL pending. The first onLayout that finds that URL measures the
 * view, sends sizes, flags, subscription, end-of-article and audio state through the bridge, and
 * then loads the URL. Later callbacks set the content size, which gives the page count. drawPage
 * and setCurrentViewIndex map a page number either to a native view or to an offset of the web
 * view.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import com.flipboard.goldengate.bridge.FlipmagBridge;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLViewFlipper;
import flipboard.gui.FLWebView;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$MeteringFooter;

import java.util.List;
import java.util.Map;

/**
 * Displays a flipmag in an article view.
 */

public class FlipmagDetailViewTablet extends FLViewFlipper implements DetailView {

    public static final Log log = Log.getLogger("flipmag");

    protected FeedItem feedItem;
    private View socialBarView;
    private View footerView;

    public final FlipboardManager flipboardManager = FlipboardManager.instance;
    private SharedPreferences prefs;

    /**
     * Read from the flipmag_to_flipmag_links preference. It gates link collection and
     * magazine-link opening in the client.
     */
    boolean flipmagLinksEnabled = false;

    protected boolean tabletLayout = FlipboardApplication.instance.isTabletMode;
    /**
     * Display density. Pixel sizes sent to the page are divided by it, and sizes reported by the
     * page are multiplied by it.
     */
    protected float density = 1f;
    /**
     * Web view size in pixels, set by the onLayout that loads the page; one page spans one view
     * length.
     */
    protected float viewHeight = 0;
    protected float viewWidth = 0;
    /**
     * Scrolled content size in pixels from the measurement callbacks. Together with the view size
     * it gives getNumberOfPages.
     */
    protected float contentHeight = 0;
    protected float contentWidth = 0;

    FLBusyView loadingIndicator;
    View loadingOverlay;
    /**
     * True from construction until pagination finishes or a load error occurs. While it is true,
     * the client opens no links.
     */
    protected boolean loading;
    /**
     * Social bar style for each page as sent by the page, keyed by web page index. The value
     * hidden hides the bar and footer on that page.
     */
    protected Map<Integer, String> socialBarStyles;
    /**
     * May be null. The audio handler then hands audio URLs to an external app.
     */
    final FLAudioManager audioManager = flipboardManager.getAudioManager();
    /**
     * Registered by the client on the first audio request and removed on detach.
     */
    Observer<FLAudioManager, FLAudioManager$AudioMessage, Object> audioObserver;
    /**
     * Set when onLayout sends visibility true.
     */
    private boolean visibilitySent = false;

    public FLWebView webView;
    public FlipmagDetailViewTablet$Flipmag flipmag;
    /**
     * Set by the constructor, then loaded and cleared by the next onLayout, which needs the
     * measured view sizes.
     */
    private String pendingUrl;
    float pageWidth;
    float pageHeight;
    /**
     * Native views shown as pages, keyed by absolute page number. Each one shifts the later web
     * pages by one position.
     */
    public SparseArray<View> pageViews = new SparseArray<>();
    /**
     * Link targets collected from the page HTML, without duplicates.
     */
    List<String> pendingMagazineUrls;
    /**
     * Maps a collected link to its magazine URL; SourceMagazineObserver fills it.
     */
    Map<String, String> sourceMagazineUrls;

    public FlipmagDetailViewTablet(FlipboardActivity activity, FeedItem feedItem) {
        super(activity);
        this.feedItem = feedItem;
        socialBarStyles = new ArrayMap<>();
        // The tablet and phone layouts differ. Only the tablet layout supplies a footer, so
        // footerView stays null on phone.
        if (FlipboardApplication.instance.isTabletMode) {
            inflate(activity, R.layout.flipmag_detail_view_tablet, this);
            socialBarView = findViewById(R.id.flipmag_detail_view_social_bar);
            footerView = findViewById(R.id.flipmag_detail_view_footer);
        } else {
            inflate(activity, R.layout.flipmag_detail_view_phone, this);
            socialBarView = findViewById(R.id.social_bar_tablet);
        }

        loadingIndicator = (FLBusyView) findViewById(R.id.flipmag_loading);
        loadingOverlay = findViewById(R.id.flipmag_detail_view_overlay);

        // The overlay (tablet) or busy indicator (phone) fades in only when the container is
        // visible.
        if (isInVisibleContainer()) {
            FlipboardManager.assertMainThread("FlipmagDetailViewTablet:showLoadingIndicator");
            View v = FlipboardApplication.instance.isTabletMode ? this.loadingOverlay : this.loadingIndicator;
            if (v != null) {
                if (v.getVisibility() != View.VISIBLE) {
                    if(isInVisibleContainer()) {
                        Animation a = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                        v.startAnimation(a);
                    }
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
        String type = feedItem.type;
        String sourceMagazineURL = ItemUtil.proxyFlipmagUrl(feedItem.sourceMagazineURL);

        loading = true;
        density = getResources().getDisplayMetrics().density;

        prefs = FlipboardManager.instance.sharedPreferences;
        if(prefs.getBoolean("flipmag_to_flipmag_links", false)) {
            flipmagLinksEnabled = true;
        }

        // For status items, or when the proxied URL is null, webView, flipmag and pendingUrl all
        // stay null.
        if (!"status".equals(type)) {
            if (sourceMagazineURL != null) {
                this.webView = (FLWebView) findViewById(R.id.flipmagwebview);
                this.webView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, final MotionEvent event) {
                        return false;
                    }
                });
                this.webView.setHorizontalScrollBarEnabled(false);
                this.webView.setVerticalScrollBarEnabled(false);
                this.webView.setPadding(0, 0, 0, 0);
                this.webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
                this.webView.setHapticFeedbackEnabled(false);
                // Consuming long clicks stops the web view's own long-press handling.
                this.webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });


                WebSettings settings = this.webView.getSettings();
                settings.setPluginState(WebSettings.PluginState.OFF);
                settings.setLoadWithOverviewMode(false);
                settings.setUseWideViewPort(false);
                settings.setBuiltInZoomControls(false);
                settings.setSupportZoom(false);
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                // OS release, SDK level, manufacturer and model are appended to the user agent.
                // For example, agent X on release 9 with SDK 28 becomes X/9(28)/maker/model.
                String newUA = settings.getUserAgentString() + "/" + android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")/" + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
                settings.setUserAgentString(newUA);

                FlipmagDetailViewTablet$FLBridge bridge = new FlipmagDetailViewTablet$FLBridge(this);
                // The page reaches native code through the JavaScript object named
                // FLBridgeAndroid.
                this.webView.addJavascriptInterface(bridge, "FLBridgeAndroid");

                // set the WebViewClient
                FlipmagDetailViewTablet$FlipmagWebViewClient client = new FlipmagDetailViewTablet$FlipmagWebViewClient(this, getContext());
                this.webView.setWebViewClient(client);

                this.webView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                // Calls from native code to the page go through FlipmagBridge over the same web
                // view.
                this.flipmag = new FlipmagBridge(this.webView);
                this.pendingUrl = sourceMagazineURL;
            }
        }
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every child fills the flipper's full bounds, so the web view and the native pages occupy
        // the same area.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }

        // This block runs once per pending URL; clearing pendingUrl at the end makes later layouts
        // skip it.
        if (this.pendingUrl != null) {

            String sourceMagazineURL = pendingUrl;

            // For example, a view 1536 pixels wide at density 2 gives a pageWidth of 768.
            pageWidth = (float) Math.ceil(this.webView.getWidth() / density);
            pageHeight = (float) Math.ceil(this.webView.getHeight() / density);
            viewHeight = this.webView.getHeight();
            viewWidth = this.webView.getWidth();

            boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            int socialBarHeight = socialBarView.getHeight();
            Activity act = (Activity) getContext();
            int screenWidth = AndroidUtil.getScreenWidth(act);
            int screenHeight = AndroidUtil.getScreenHeight(act);
            int topHeight = AndroidUtil.getStatusBarHeight(getContext());
            float topPx = AndroidUtil.getInset(act, 1);
            float bottomPx = AndroidUtil.getInset(act, 2);

            // These locals shadow the fields of the same names and are only sent to the page.
            float adViewWidth, adViewHeight, contentWidth, contentHeight;
            // In portrait, the ad size is the web view size, and the content size is screen height
            // by screen width minus the status bar and bottomPx. In landscape, the ad size is the
            // screen less the status bar and topPx, and the content size is the web view size.
            if (isPortrait) {
                adViewWidth = this.webView.getWidth();
                adViewHeight = this.webView.getHeight();
                contentWidth = screenHeight;
                contentHeight = screenWidth - topHeight - bottomPx;
            } else {
                adViewWidth = screenWidth;
                adViewHeight = screenHeight - topHeight - topPx;
                contentWidth = this.webView.getWidth();
                contentHeight = this.webView.getHeight();
            }

            // convert pixels to dp
            adViewWidth /= density;
            adViewHeight /= density;
            contentWidth /= density;
            contentHeight /= density;

            FlipmagDetailViewTablet$PageSizes pageSizes = new FlipmagDetailViewTablet$PageSizes(this, new FlipmagDetailViewTablet$Size(this, adViewWidth, adViewHeight), new FlipmagDetailViewTablet$Size(this, contentWidth, contentHeight));

            this.flipmag.setPageSizes(pageSizes);
            // 0 means portrait and 90 means landscape.
            this.flipmag.setOrientation(isPortrait ? 0 : 90);
            this.flipmag.setIsMagazine(true);
            this.flipmag.setHasCloseAction(true);
            this.flipmag.setShouldSignalTapToClose(true);
            this.flipmag.setNeedsPageReady(true);
            this.flipmag.setBridgeEnabled(true);
            this.flipmag.setShowImageEnabled(true);
            this.flipmag.setHasNativeFlip(true);
            this.flipmag.setUsageEnabled(true);
            this.flipmag.setShouldUseClickEventsInsteadOfTaps(true);
            this.flipmag.setAllowMultipleImageParams(true);
            this.flipmag.setIsNativeAdManagerEnabled(true);
            this.flipmag.setSocialBarHeight((float) socialBarHeight / density);

            MeteringHelper$MeteringFooter meteringFooter = MeteringHelper.getMeteringFooter(getContext(), feedItem);
            if (meteringFooter != null)
                this.flipmag.setMagazineData(meteringFooter);
            if(prefs.getBoolean("show_hitrects_for_ads", false)) {
                this.flipmag.setShowClickRect(true);
            }

            if (feedItem.article != null && feedItem.article.partnerID != null && feedItem.article.partnerID.equals("ft")) {
                Account ftAccount = FlipboardManager.instance.user.getAccountForService("ft");
                if (ftAccount != null) {
                    String ftEid = ftAccount.userService.userid;
                    // A null or empty id is sent as null.
                    this.flipmag.setFlipboardFtEid((ftEid == null || ftEid.length() <= 0) ? null : ftEid);
                }
            }

            // Visibility true is sent only when the view is in a visible container and has not
            // sent it before; in every other case false is sent.
            if (isInVisibleContainer() && !visibilitySent) {
                visibilitySent = true;
                flipmag.setViewIsVisible(true);
            } else {
                this.flipmag.setViewIsVisible(false);
            }

            String status = null;
            if (this.feedItem != null && this.feedItem.contentService != null) {
                final User user = FlipboardManager.instance.user;
                status = user.getSubscriptionStatus(this.feedItem.contentService);
            }
            // A null or empty status is sent as null.
            this.flipmag.setServiceSubscriptionStatus((status == null || status.length() <= 0) ? null : status);

            // For a subscription service that came from the server, the end-of-article HTML
            // depends on the account state and on phone versus tablet. A subscribed but not
            // entitled account gets the non-entitled variant, and a subscribed, entitled account
            // gets none. Items without a content service use their own endOfArticleHTML when the
            // config enables it.
            String html;
            if (feedItem != null) {
                if (!JavaUtil.isEmpty(feedItem.contentService)) {
                    final User user = FlipboardManager.instance.user;
                    html = null;
                    ConfigService s = FlipboardManager.instance.getConfigService(feedItem.contentService);
                    if (s.fromServer && s.isSubscriptionService) {
                        boolean isPhone = FlipboardApplication.instance.isPhone();
                        Account account = user.getAccountForService(s.id);
                        // isLogin is true when subscriptions are enabled and there is either no
                        // account or an account that is allowed to subscribe.
                        boolean isLogin = FlipboardManager.subscriptionsEnabled && (account == null || account.userService.allowedToSubscribe);
                        if (account != null) {
                            if (account.isSubscribed()) {
                                if (!account.isEntitled()) {
                                    html = isPhone ? s.stateAuthenticatedNonEntitledSmartphoneHTML(isLogin) : s.stateAuthenticatedNonEntitledTabletHTML(isLogin);
                                }
                            } else {
                                html = isPhone ? s.stateAuthenticatedNonSubscriberSmartphoneHTML(isLogin) : s.stateAuthenticatedNonSubscriberTabletHTML(isLogin);
                            }
    
                        } else {
                            html = isPhone ? s.stateNonAuthenticatedSmartphoneHTML(isLogin) : s.stateNonAuthenticatedTabletHTML(isLogin);
                            // Without an account, the device-specific HTML falls back to the
                            // generic resolved HTML when it is null.
                            if (html == null) {
                                html = FlipboardManager.instance.resolveHtml(s.stateNonAuthenticatedHTML);
                            }
                        }
                    }
                } else if (!JavaUtil.isEmpty(feedItem.endOfArticleHTML)) {
                    if (FlipboardManager.instance.getConfig().enableItemEndOfArticleHTML) {
                        html = feedItem.endOfArticleHTML;
                    } else {
                        html = null;
                    }
                } else {
                    html = null;
                }
            } else {
                html = null;
            }
            // Null or empty HTML is not sent.
            if (html != null && html.length() > 0) {
                this.flipmag.setEndOfArticleHtml(html);
            }

            this.flipmag.setAudioEnabled(true);

            // Pass the current audio state to the flipmag
            if (audioManager != null && audioManager.isActive()) {
                if (audioManager.getCurrentItem() != null) {
                    this.flipmag.setAudioUrl(audioManager.getCurrentItem().url);

                    // 1 means active but neither playing nor paused, 2 means paused and 3 means
                    // playing.
                    int audioState = 1;
                    if (audioManager.isPlaying()) {
                        audioState = 3;
                    } else if (audioManager.isPaused()) {
                        audioState = 2;
                    }
                    this.flipmag.setAudioState(audioState);

                    int audioTime = 0;
                    if (audioManager.isPlaying()) {
                        // The position in milliseconds becomes whole seconds; for example, 65400
                        // gives 65. Audio that is not playing reports 0.
                        audioTime = audioManager.getCurrentPosition() / 1000;
                    }
                    this.flipmag.setAudioTime(audioTime);
                }
            }

            this.webView.loadUrl(sourceMagazineURL);

            this.pendingUrl = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a web view paused at an earlier detach runs again
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the audio observer and pauses the web view; onAttachedToWindow resumes the web
        // view.
        if (audioManager != null && audioObserver != null) {
            audioManager.removeObserver(audioObserver);
        }
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public FeedItem getItem() {
        return feedItem;
    }

    public int getNumberOfPages() {
        // Web pages are content length divided by view length, rounded, measured horizontally on
        // tablet and vertically on phone, plus the native pages. For example, contentWidth 4096
        // and viewWidth 1024 with two native pages give 6.
        return Math.round(FlipboardApplication.instance.isTabletMode ? (contentWidth / viewWidth) : (contentHeight / viewHeight)) + pageViews.size();
    }

    private int currentIndex;
    private int nextViewIndex;

    public int getCurrentViewIndex() {
        return currentIndex;
    }

    public void setNextViewIndex(int nextViewIndex) {
        this.nextViewIndex = nextViewIndex;
    }
    public int getNextViewIndex() {
        return nextViewIndex;
    }


    /**
     * Counts native pages at lower page numbers; subtracting this count turns an absolute page
     * into a web page index. For example, with native pages at 1 and 4, page 5 has 2 before it and
     * becomes web page 3.
     */
    private int countPagesBefore(int page) {
        int count = 0;
        for (int i = 0; i < pageViews.size(); i++) {
            if (pageViews.keyAt(i) < page) {
                count++;
            }
        }
        return count;
    }

    /**
     * Draws an absolute page into the canvas without changing which child is displayed. A native
     * page draws itself; otherwise the web view is shifted so that the slice for that web page
     * lands in the canvas.
     */
    public final void drawPage(Canvas canvas, int page) {

        View pageView = pageViews.get(page);

        if (pageView != null) {
            pageView.draw(canvas);
        } else {

            canvas.save();
            int pagesBefore = countPagesBefore(page);
            page -= pagesBefore;
            if (FlipboardApplication.instance.isTabletMode) {
                // On tablet the shift is horizontal: web page 2 with a view width of 1024 shifts
                // by -2048.
                canvas.translate(-viewWidth * page, 0);
            } else {
                // On phone the social bar is drawn at the top, then the web view is clipped below
                // it and shifted up by whole view heights.
                socialBarView.draw(canvas);
                canvas.clipRect(0, socialBarView.getHeight(), canvas.getWidth(), socialBarView.getHeight() + viewHeight);
                canvas.translate(0, -(viewHeight * page));
            }
            webView.draw(canvas);
            canvas.restore();

            // On tablet the social bar is drawn at the bottom of the canvas unless the page's
            // style is hidden. showReplies is set for pages after the first and then restored, so
            // the live bar keeps its state.
            if (FlipboardApplication.instance.isTabletMode && (!socialBarStyles.containsKey(page) || !socialBarStyles.get(page).equals("hidden"))) {
                if (socialBarView != null) {
                    boolean showReplies = page > 0;
                    canvas.save();
                    canvas.translate(0, (canvas.getHeight() - socialBarView.getHeight()));
                    boolean originalShowReplies = ((SocialBarTablet) socialBarView).showReplies;
                    ((SocialBarTablet) socialBarView).showReplies = showReplies;
                    socialBarView.draw(canvas);
                    ((SocialBarTablet) socialBarView).showReplies = originalShowReplies;
                    canvas.restore();
                }
                if (footerView != null) {
                    footerView.draw(canvas);
                }
            }
        }
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    /**
     * Child 0 holds the web view. The native page at absolute index i is shown as child
     * pagesBefore + 1.
     */
    public void setCurrentViewIndex(int i) {
        currentIndex = i;
        View pageView = pageViews.get(i);
        int pagesBefore = countPagesBefore(i);
        int currentPage = i - pagesBefore;
        if (pageView != null) {
            setDisplayedChild(pagesBefore + 1);
        } else {
            setDisplayedChild(0);
            // The page is told the web page index. On tablet the web view also scrolls
            // horizontally to it; on phone it is not scrolled here.
            flipmag.didFlipToPageAtIndex(currentPage);
            if (FlipboardApplication.instance.isTabletMode) {
                webView.scrollTo((int) (viewWidth * currentPage), 0);
            }
            if (FlipboardApplication.instance.isTabletMode) {
                final SocialBarTablet socialBar = (SocialBarTablet) socialBarView;
                if (socialBarStyles.containsKey(currentPage) && socialBarStyles.get(currentPage).equals("hidden")) {
                    // 8 and 0 are the values of View.GONE and View.VISIBLE.
                    AndroidUtil.setVisibility(socialBar, 8);
                    AndroidUtil.setVisibility(footerView, 8);
                } else {
                    AndroidUtil.setVisibility(socialBar, 0);
                    AndroidUtil.setVisibility(footerView, 0);
                    // Replies show on every web page except the first.
                    if (currentPage == 0) {
                        socialBar.setShowReplies(false);
                    } else {
                        socialBar.setShowReplies(true);
                    }
                }
            }
        }
    }

    public final boolean isInVisibleContainer() {
        // A view that is not inside a FlippingContainer counts as visible.
        return this.getParent() instanceof FlippingContainer ? ((FlippingContainer) this.getParent()).visible : true;
    }
}
