/*
 * Activity that shows one feed item, or a run of items listed in extra_item_ids, as full-screen
 * detail pages. onCreate picks the first view from the intent extras: a road block, an image or
 * web URL, a loading page while the section refetches, or a view for the current item. Unless one
 * page suffices, it wraps that view in a FlipTransitionViews whose observers load neighbouring
 * items, trim surplus pages and drop outdated metering interstitials. Each change of item marks it
 * read and logs enter and viewed usage events. Time and flip counts are accumulated across pauses,
 * child activities and saved state, then returned in finish. Flipmag ads come from an FLAdManager
 * rebuilt by refreshAds in the background and added as pages by insertAdPage on the UI thread.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.abtest.testcase.SwipeUpHintTest;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.DetailView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ImageDetailView;
import flipboard.gui.item.InflateableDetailView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$DetailActivitySnapshotMessage;
import flipboard.io.NetworkManager;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.HappyUser;
import flipboard.util.ImageSave;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.MeteringHelper$ExitPath;
import flipboard.util.SocialHelper;
import flipboard.util.TimeUtil;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import flipboard.service.Section$Message;

public class DetailActivity extends FeedActivity {

    public static final Log log2 = Log.getLogger("detail-tab");

    /**
     * Ordered ids of the items the user can flip through. loadAdjacentItem moves through this list
     * by index, and an empty list lets a plain item open as a single page.
     */
    private List<String> itemIds;
    /**
     * Item currently on screen, distinct from the inherited currentItem. onFlipWillComplete
     * replaces it when the visible page shows another item. Ads, usage logging, saved state and
     * the finish result all read it.
     */
    FeedItem currentItem2;
    /**
     * True when the content is one page with no flip container; pinch-to-close in
     * dispatchTouchEvent only runs when this is false.
     */
    private boolean isSingleView;
    private View singleView;
    /**
     * Active milliseconds reported back by child activities through onActivityResult, added to the
     * total that finish returns.
     */
    private long activeTimeAccum;
    /**
     * When set, finish plays the slide-down exit animation; set for full-screen image views and
     * for pinch-to-close.
     */
    private boolean finishWithTransition;

    /**
     * Page budgets: how many pages may be preloaded beyond the current one, and how many inserted
     * pages are kept before trimming starts. onCreate raises them to 2 and 5 on large heaps.
     */
    int maxPagesAhead = 1;
    int maxPagesBeforeAd = 3;


    /**
     * Ad-spacing count read from the launch intent, refreshed from the ad manager after each page
     * report, and written to the result Intent in finish.
     */
    int pagesSinceLastAd;
    /**
     * True while onCreate's section observer waits for a fetch to end; it lets onCreate proceed
     * even without a view.
     */
    boolean waitingForSection;
    private FLToolbar toolbar;

    /**
     * URL of a standalone image opened from extras. When set and there is no current item, the
     * toolbar offers a save-image action.
     */
    String detailImageUrl;

    /**
     * Exists only while waiting for a section fetch; the section observer null-checks it before
     * touching its progress view.
     */
    DetailActivity$LoadingMorePage loadingMorePage;

    /**
     * Metering is on only when the inherited currentItem has it enabled and its content service
     * equals the section's service; it also keeps the smaller preload budget.
     */
    boolean meteringEnabled;
    /**
     * Static bitmap drawn behind the content during a pinch when the screen was opened from a
     * section fragment; onDestroy clears it.
     */
    public static Bitmap sharedBitmap;
    /**
     * Taken from the launch extra. In tablet mode it enables the pinch background bitmap and the
     * detail snapshot messages.
     */
    private boolean openedFromSectionFragment;
    /**
     * Flips counted outside the current flip container: the restored count plus the flip counts
     * returned by child activities.
     */
    private int flipCountBase;
    /**
     * Discovery source from the extras, sent as nav_from with every enter and viewed event.
     */
    private String navFrom;
    /**
     * Set by createViewForItem when it builds a FlipmagDetailViewTablet. It forces a flip
     * container even with no item ids and selects the flipmag orientation rules.
     */
    private boolean flipmagMode;

    boolean lastPageReached = false;
    /**
     * recordItemView passes pageViewCount, not flipCount, as the event's flip count, and resets
     * pageViewCount to 1 afterwards.
     */
    int flipCount = 1;
    int pageViewCount = 1;

    /**
     * Builds the first page and decides between one page and a flip container. Unusable launches
     * are finished early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // If super.onCreate already finished the activity, nothing more is set up.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // With no section and at most one extra there is nothing to show.
        if (section == null && extras.size() <= 1) {
            finish();
            return;
        }

        itemMode = true;

        pagesSinceLastAd = extras.getInt("pages_since_last_ad");
        boolean openedFromWidget = extras.getBoolean("extra_opened_from_widget", false);
        // Any launch not from the widget counts as launched by Flipboard; the OR keeps a true
        // value set earlier by the superclass.
        launchedByFlipboard |= !openedFromWidget;
        openedFromSectionFragment = extras.getBoolean("extra_opened_from_section_fragment", false);

        meteringEnabled = (currentItem != null && currentItem.meteringEnabled && currentItem.contentService != null && currentItem.contentService.equals(section.tocSection.service));

        // Example: a 512 MB heap limit exceeds 300 * 1024 * 1024 bytes (300 MB), so up to 2 pages
        // are preloaded and 5 inserted pages are kept. Metered items stay at 1 and 3.
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Only preload more pages if we have memory to spare
        if (maxMemory > 300 * 1024 * 1024  && !meteringEnabled) {
            maxPagesAhead = 2;
            maxPagesBeforeAd = 5;
        }

        String[] itemIdArray = extras.getStringArray("extra_item_ids");
        // The list comes from Arrays.asList and is fixed size; the code here only reads it.
        itemIds = itemIdArray != null ? Arrays.asList(itemIdArray) : new ArrayList<String>(0);

        String currentItemId;
        // A saved current item takes priority over the launch extra, so a recreated activity
        // reopens on the item the user had flipped to (see onSaveInstanceState).
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_current_item")) {
            currentItemId = savedInstanceState.getString("extra_current_item");
        } else {
            currentItemId = extras.getString("extra_current_item");
        }

        // Look up the current item; launches from the widget are reported to the widget manager
        if (section != null) {
            currentItem2 = section.findItemById(currentItemId);
            if (!launchedByFlipboard) {
                if (openedFromWidget) {
                    FlipboardWidgetManager.onItemOpened(getIntent(), section.tocSection.remoteid, currentItemId, currentItem2);
                    if (FlipboardManager.instance.getConfig().WidgetLogoHintEnabled) {
                        FlipboardManager.instance.hideWidgetLogoHint();
                    }
                }
                section.prepareItems();
            }
        }

        discoveryExtras = extras.getBundle("extra_content_discovery_from_source");
        if (discoveryExtras != null) {
            navFrom = discoveryExtras.getString("source");
        }

        // When the item is not found in the section, a synthetic item carrying only the id is
        // used, so the read mark and enter event still get an id.
        FeedItem usageEventItem = currentItem2;
        if (usageEventItem == null) {
            usageEventItem = new FeedItem("synthetic-client-unknown-item-type");
            usageEventItem.id = currentItemId;
        }

        markItemRead(usageEventItem, section);
        logItemEnter(usageEventItem, section, navFrom);

        // With metering on, an access type of NONE makes a road block the only page.
        MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, currentItem);

        View v = null;
        if (meteringEnabled && accessType == MeteringHelper$AccessType.NONE) {
            RoadBlock roadBlockView = (RoadBlock) View.inflate(this, R.layout.detail_road_block, null);
            roadBlockView.setService(currentItem.contentService);
            v = roadBlockView;
            isSingleView = true;
        } else {
            // section_fetch_new asks to wait for a fresh fetch. It only matters below when no
            // current item is known yet.
            if (extras.getBoolean("section_fetch_new", false)) {
                waitingForSection = true;
            }

            launchedBySstream = extras.getBoolean("launched_by_sstream", false);
            if (launchedBySstream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = getIntent().getStringExtra("extra_origin_section_id");
                // An origin section missing from the user's sections is created as a temporary
                // section, so the section button has a target.
                if (originSectionId != null) {
                    originSection = flipboardManager.user.findSection(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, false);
                        flipboardManager.user.addTempSection(originSection);
                    }
                } else {
                    originSection = section;
                }
            }

            // Extras-driven views win over item views: an image URL or a URL to open each produce
            // a single page.
            if (extras.containsKey("detail_image_url")) {
                v = createDetailView(extras);
                isSingleView = true;
            } else if (extras.containsKey("detail_open_url")) {
                v = createDetailView(extras);
                String extraDetailUrl = getIntent().getExtras().getString("detail_open_url");
                if (extraDetailUrl != null) {
                    String type = null;
                    // Opening the terms, privacy or account-help URL sets a flag, and onDestroy
                    // sends a matching firstlaunch exit event for it. Account help is matched by
                    // prefix, the other two exactly.
                    if (extraDetailUrl.equals(FlipboardManager.instance.getConfig().TermsOfUseURLString)) {
                        tosOpened = true;
                        type = "tos";
                    } else if (extraDetailUrl.equals(FlipboardManager.instance.getConfig().PrivacyPolicyURLString)) {
                        privacyPolicyOpened = true;
                        type = "privacy_policy";
                    } else if (extraDetailUrl.startsWith(FlipboardManager.instance.getConfig().AccountHelpURLString)) {
                        forgotPasswordOpened = true;
                        type = "forget_username_pwd";
                    }
                    if (type != null) {
                        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                                .set(UsageEvent.CommonEventData.type, type)
                                .submit();
                    }
                }
                isSingleView = true;
            } else if (currentItem == null && waitingForSection) {
                if (section == null) {
                    // With no section there is nothing to wait for. waitingForSection is cleared,
                    // and since v stays null, onCreate falls through to the branch that leaves the
                    // screen.
                    FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "DetailActivity_section_null_from_sstream");
                    waitingForSection = false;
                } else {
                    section.addObserver(new Observer() {
                        // Counts END_UPDATE messages seen by this observer, so refetch attempts
                        // stop after 40.
                        int updateCount;
                        @Override
                        public final void update(Object observed, Object message, final Object obj) {
                            final Section$Message m = (Section$Message) message;
                            switch(m) {
                            // View changes are posted to the UI thread. obj is read as the
                            // in-progress flag, and only Boolean.TRUE shows the spinner.
                            case IN_PROGRESS: {
                                flipboardManager.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean inProgress = Boolean.TRUE.equals(obj);
                                        if (loadingMorePage != null && inProgress) {
                                            loadingMorePage.showLoading();
                                        }
                                    }
                                });
                                break;
                            }
                            case END_UPDATE:
                                updateCount++;
                                // The observer unregisters on every END_UPDATE and registers
                                // itself again below only when another fetch is needed.
                                section.removeObserver(this);
                                waitingForSection = false;

                                if (section.hasItems()) {

                                    // A found item replaces both the inherited currentItem and
                                    // currentItem2 before the UI is built.
                                    currentItem = section.findItemById(currentItemId);
                                    if (currentItem != null) {
                                        currentItem2 = currentItem;
                                        // A finishing activity builds no view.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        flipboardManager.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Albums are handed to SocialHelper.openDetail and
                                                // this activity finishes.
                                                if (currentItem.isAlbum()) {
                                                    SocialHelper.openDetail(currentItem, DetailActivity.this, discoveryExtras);
                                                    finish();
                                                } else {
                                                    final View newDetailView = createViewForItem(currentItem);
                                                    updateOrientation();
                                                    // A flipmag view gets its own flip container so its
                                                    // pages can flip; each FLIP_WILL_COMPLETE then adds
                                                    // one flip and one page view.
                                                    if (newDetailView instanceof FlipmagDetailViewTablet) {
                                                        flipViews = new DetailActivity$7(DetailActivity.this, DetailActivity.this);
                                                        flipWillCompleteObserver = new Observer() {
                                                            @Override
                                                            public final void update(Object observed, Object message, Object arg) {
                                                                FlipTransitionViews.Message msg =
                                                                        (FlipTransitionViews.Message) message;
                                                                if (msg == FlipTransitionViews.Message.FLIP_WILL_COMPLETE) {
                                                                    flipCount++;
                                                                    pageViewCount++;
                                                                }
                                                            }
                                                        };
                                                        flipViews.addObserver(flipWillCompleteObserver);
                                                        flipViews.setShouldHaveFlipToRefresh(false);
                                                        flipViews.addPage(-1, newDetailView, null);
                                                        // insertedPages counts pages added to flipViews;
                                                        // trimming and neighbour loading compare it with
                                                        // maxPagesBeforeAd.
                                                        insertedPages++;
                                                        setContentView(flipViews);
                                                    } else {
                                                        setContentView(newDetailView);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Log.mainLog.warn("Section has no items in detailview", new Object[0]);
                                }

                                if (currentItem == null) {
                                    // Retry after 50 ms while the section has items, fewer than 40
                                    // updates were seen and the feed has more. Example: on the
                                    // 40th END_UPDATE updateCount is 40, the test fails and the
                                    // no-content page is shown.
                                    if (section.hasItems() && updateCount < 40 && !section.isEndOfFeed()) {
                                        waitingForSection = true;
                                        section.addObserver(this);
                                        flipboardManager.postDelayed(50 , new Runnable() {
                                            @Override
                                            public void run() {
                                                section.fetchUpdate(true, null, null);
                                            }
                                        });
                                        return;
                                    }
                                    Log.mainLog.warn("DetailView is null after section load, showing no-content view instead", new Object[0]);
                                    // Loading is switched off and the progress view hidden,
                                    // leaving the loading page as a plain no-content page.
                                    if (!isFinishing()) {
                                        flipboardManager.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingMorePage != null) {
                                                    loadingMorePage.noContentView.setLoading(false);
                                                    loadingMorePage.noContentView.findViewById(R.id.progress).setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                    // The fetch starts only after the observer is registered, so its IN_PROGRESS
                    // and END_UPDATE messages reach it.
                    section.fetchUpdate(true, null, null);

                    loadingMorePage = new DetailActivity$LoadingMorePage(this, this);
                    loadingMorePage.showLoading();
                    v = loadingMorePage;
                    isSingleView = true;
                }
            } else if (currentItem2 != null) {
                // Opening a known item records a metered read. flipmagMode is read after
                // createViewForItem sets it, so a flipmag item gets a flip container even with no
                // item ids.
                v = createViewForItem(currentItem2);
                MeteringHelper.recordRead(this, currentItem2);
                isSingleView = (itemIds.isEmpty() && !flipmagMode);
            }
        }

        // A pending section fetch keeps the activity open even when no view was built.
        if (v != null || waitingForSection) {
            if (!isSingleView) {
                // Multi-page mode: FLIP_WILL_COMPLETE triggers neighbour loading; FLIP_FINISHED
                // trims pages and drops outdated interstitials on the UI thread.
                flipViews = new DetailActivity$1(this, this);
                flipViews.setShouldHaveFlipToRefresh(false);
                flipWillCompleteObserver = new Observer() {
                    @Override
                    public final void update(Object observed, Object message, Object arg) {
                        FlipTransitionViews.Message msg = (FlipTransitionViews.Message) message;
                        final FlipTransitionBase.Direction direction = (FlipTransitionBase.Direction) arg;
                        if (msg == FlipTransitionViews.Message.FLIP_WILL_COMPLETE) {
                            onFlipWillComplete(direction);
                        } else if (msg == FlipTransitionViews.Message.FLIP_FINISHED) {
                            flipboardManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int numberOfPages;

                                    // Trimming starts only after more than maxPagesBeforeAd
                                    // insertions. A forward flip drops the first page. A backward
                                    // flip drops the last page if more than maxPagesAhead pages
                                    // follow. Example with maxPagesAhead 1: with 5 pages and index
                                    // 2, 5-2-1 = 2 pages follow, so page 4 is removed.
                                    if (insertedPages > maxPagesBeforeAd) {
                                        if (direction == FlipTransitionBase.Direction.NEXT && flipViews.getCurrentViewIndex() > 0) {
                                            flipViews.removePageAt(0);
                                            insertedPages--;
                                        } else if (direction == FlipTransitionBase.Direction.PREVIOUS && (flipViews.getNumberOfPages() - flipViews.getCurrentViewIndex() - 1)  > maxPagesAhead) {
                                            flipViews.removePageAt(flipViews.getNumberOfPages() - 1);
                                            insertedPages--;
                                        }
                                    }

                                    numberOfPages = flipViews.getNumberOfPages();

                                    // An interstitial stays only while the period's read count
                                    // still equals the count it was built with (mode). Once
                                    // another article is read, it gets the readArticle exit path
                                    // and is removed.
                                    if (meteringEnabled) {
                                        ArrayList<View> viewsToUpdate = new ArrayList(numberOfPages);
                                        for (int pageIndex = 0; pageIndex < numberOfPages; pageIndex++) {
                                            View pageView = flipViews.getPage(pageIndex);
                                            if (pageView instanceof Interstitial) {
                                                Interstitial interstitial = (Interstitial) pageView;
                                                int itemsReadThisPeriod = MeteringHelper.getItemsReadThisPeriod(interstitial.getContext(), interstitial.serviceName);
                                                boolean isValid = false;
                                                if (itemsReadThisPeriod == interstitial.mode) {
                                                     isValid = true;
                                                }
                                                if (!isValid) {
                                                    interstitial.setExitPath(MeteringHelper$ExitPath.readArticle);
                                                    viewsToUpdate.add(pageView);
                                                }
                                            }
                                        }

                                        // Pages are removed after the scan, so the indices used in
                                        // the loop do not shift during it.
                                        Iterator iterator = viewsToUpdate.iterator();
                                        while (true) {
                                            if (!iterator.hasNext()) {
                                                break;
                                            }
                                            flipViews.removePage((View) iterator.next());
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                flipViews.addObserver(flipWillCompleteObserver);

                flipViews.addPage(-1, v, null);
                insertedPages++;

                // DetailActivity$3 is posted with a 300 ms delay, after the first page is added.
                DetailActivity$3 adInseter = new DetailActivity$3(this);
                FlipboardManager.instance.postDelayed(300, adInseter);
                setContentView(flipViews);
            } else {
                singleView = v;
                if (v != null) {
                    setContentView(v);
                }
            }
            // Ads and the flip observer are set up only with both a section and a flip container.
            // DetailActivity$4 runs in the background with the index that is current at this
            // point.
            if (section != null && flipViews != null) {
                final int currentViewIndex = flipViews.getCurrentViewIndex();
                flipboardManager.runInBackground("initAds", new DetailActivity$4(this, currentViewIndex));
                flipObserver = new DetailActivity$5(this);
                flipViews.addObserver(flipObserver);
                // The swipe-up hint needs a discovery launch whose source is in
                // HintManager.skippedChannels, and the test must enable it.
                if (this.discoveryExtras != null && SwipeUpHintTest.shouldShowSwipeUpHint() && HintManager.skippedChannels.contains(this.discoveryExtras.getString("source"))) {
                    String sectionId = section != null ? section.tocSection.remoteid : null;
                    HintManager.instance.showSwipeUpHint(this, sectionId);
                }
            }
            if (!FlipboardUtil.isUpgradeCheckDisabled() && NetworkManager.instance.isConnectedWifi()) {
                forceUpgradeCheck();
            }
            HappyUser.onItemOpened();
        } else {
            // Nothing to show: record the failure, then navigate up for widget launches or finish
            // otherwise.
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "DetailActivity_item_null");
            if (openedFromWidget) {
                navigateUp();
            } else {
                finish();
            }
        }
    }

    /**
     * Posts the section id and currentItem2's id on SectionFragment's bus; both section and
     * currentItem2 must be non-null.
     */
    private void sendDetailSnapshot() {
        SectionFragment$DetailActivitySnapshotMessage msg = new SectionFragment$DetailActivitySnapshotMessage(section.tocSection.remoteid, currentItem2.id);
        SectionFragment.detailActivitySnapshotBus.post(msg);
    }

    final void insertAdPage() {
        // Must run on the main thread; the AD_RECEIVED observer in refreshAds posts this with
        // runOnUiThread.
        FlipboardManager.assertMainThread("tryInsertAdPage");
        // Nothing changes while a flip animation is running.
        if (flipViews.getRunningFlips() == 0) {
            View v = flipViews.getCurrentView().getChild();
            if (v instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet detail = (FlipmagDetailViewTablet) v;
                int currentViewIndex = detail.getCurrentViewIndex();
                // The asset is chosen for the flipmag's own inner page index, not the outer flip
                // position.
                FLAdManager$AdAsset asset = adManager.getNextAsset(currentViewIndex, null);
                if (asset != null && asset.asset != null) {
                    // adsByPage lets the FLIPS_IDLE handler and refreshAds pass the ad shown on a
                    // page to onPageShown.
                    adsByPage.put(asset.ad.getPage(), asset.ad);
                    AdItemView adView = (AdItemView) View.inflate(this, R.layout.ad_item_view, null);
                    // Before its first layout the page has zero size, so the ad manager's default
                    // size is used.
                    if (v.getWidth() > 0 && v.getHeight() > 0) {
                        adView.loadAsset(asset, v.getWidth(), v.getHeight());
                    } else {
                        Point size = FLAdManager.getAdSize();
                        adView.loadAsset(asset, size.x, size.y);
                    }
                    adView.setVideoInfo(asset.ad.video_info);
                    adView.setItem(section, currentItem2);
                    Ad ad = asset.ad;
                    FlipboardManager.assertMainThread("FlipmagDetailView:addAdPage");
                    int page = ad.getPage();
                    // replace an ad page already shown at this position
                    if (detail.pageViews.get(page) != null) {
                        detail.removeView(detail.pageViews.get(page));
                        detail.pageViews.remove(page);
                    }
                    detail.addView(adView);
                    // pageViews is keyed by page number, so each page holds at most one ad view.
                    detail.pageViews.put(ad.getPage(), adView);
                }
            }
        }
    }

    /**
     * Builds a single page from extras. An image URL wins over inline HTML, which wins over a URL
     * to open. With none of these keys the view is null. Toolbars are set up with no item.
     */
    private View createDetailView(Bundle extras) {
        InflateableDetailView detailView = null;
        if (extras.containsKey("detail_image_url")) {
            // Image pages turn off touch tracking and slide down when finishing.
            touchTrackingEnabled = false;
            detailView = new ImageDetailView(this, getIntent().getExtras().getString("detail_image_url"));
            detailImageUrl = getIntent().getExtras().getString("detail_image_url");
            finishWithTransition = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            this.webDetailView = new WebDetailView(this);
            detailView = webDetailView;
            webDetailView.webView.loadData(getIntent().getExtras().getString("flipmag_show_html"), "text/html", "utf-8");
        } else if (extras.containsKey("detail_open_url")) {
            this.webDetailView = new WebDetailView(this);
            detailView = webDetailView;
            // The wide viewport defaults to true when the extra is absent; the same flag also
            // controls overview mode.
            boolean useWideViewPort = this.getIntent().getExtras().containsKey("use_wide_viewport")
                    ? this.getIntent().getExtras().getBoolean("use_wide_viewport") : true;
            webDetailView.webView.getSettings().setUseWideViewPort(useWideViewPort);
            webDetailView.webView.getSettings().setLoadWithOverviewMode(useWideViewPort);
            webDetailView.loadUrl(getIntent().getExtras().getString("detail_open_url"));
        }
        setupToolbars(detailView, null);
        return detailView;
    }

    /**
     * Passes the item to setReadingItem and then resets it to null, only for readable items not
     * yet read; null items are ignored.
     */
    private static void markItemRead(FeedItem item, Section section) {
        if (item != null) {
            if (item.canRead && !item.isRead) {
                FlipboardManager.instance.setReadingItem(section, item);
                FlipboardManager.instance.setReadingItem(section, null);
            }
        }
    }

    /**
     * Builds one enter/item usage event. Section fields are added only when there is a section,
     * and a null item means nothing is submitted. Magazine ids are collected without duplicates
     * from the original flips of referring items, then joined with commas in HashSet order, e.g.
     * {m1, m2} becomes "m1,m2".
     */
    public static void logItemEnter(FeedItem item, Section section, String nav_from) {
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item);
        usageEvent.set(UsageEvent.CommonEventData.nav_from, nav_from);
        if (section != null) {
            usageEvent
                .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                .set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
                .set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
        }
        if (item != null) {
            if (item.referredByItems != null) {
                Set<String> magazineList = new HashSet<String>();
                for (FeedItem curItem : item.referredByItems) {
                    if (curItem.originalFlip != null && curItem.originalFlip.sectionLinks != null) {
                        for (FeedSectionLink link : curItem.originalFlip.sectionLinks) {
                            if (link.isMagazine()) {
                                magazineList.add(link.remoteid);
                            }
                        }
                    }
                }
                if (!magazineList.isEmpty()) {
                    usageEvent.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", magazineList));
                }
            }
            // Paywall status and access level are added only for content services that have a
            // paywall.
            if (Account.hasPaywall(item.contentService)) {
                User user = FlipboardManager.instance.user;
                usageEvent.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(item.contentService))
                          .set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(item.contentService));
            }
            usageEvent
                    .set(UsageEvent.CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                    .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                    .set(UsageEvent.CommonEventData.source, item.getSource())
                    .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                    .set(UsageEvent.CommonEventData.sponsored_campaign, item.sponsoredCampaign)
                    .submit();
        }
    }

    /**
     * Same fields as logItemEnter, except source, plus success, flip_count, time_spent and
     * page_num. success is set only when true, and time_spent and page_num only when positive.
     * Nothing is submitted for a null item.
     */
    public static void logItemViewed(FeedItem item, Section section, boolean success, int flipCount, int pageCount, long timeSpent, String nav_from) {
        UsageEvent usageEvent = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.item);
        if (success) {
            usageEvent.set(UsageEvent.CommonEventData.success, 1);
        }
        usageEvent.set(UsageEvent.CommonEventData.flip_count, flipCount).set(UsageEvent.CommonEventData.nav_from, nav_from);
        if (timeSpent > 0) {
            usageEvent.set(UsageEvent.CommonEventData.time_spent, timeSpent);
        }
        if (section != null) {
            usageEvent
                .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                .set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
                .set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
        }
        if (pageCount > 0) {
            usageEvent.set(UsageEvent.CommonEventData.page_num, pageCount);
        }
        if (item != null) {
            if (item.referredByItems != null) {
                Set<String> magazineList = new HashSet<String>();
                for (FeedItem curItem : item.referredByItems) {
                    if (curItem.originalFlip != null && curItem.originalFlip.sectionLinks != null) {
                        for (FeedSectionLink link : curItem.originalFlip.sectionLinks) {
                            if (link.isMagazine()) {
                                magazineList.add(link.remoteid);
                            }
                        }
                    }
                }
                if (!magazineList.isEmpty()) {
                    usageEvent.set(UsageEvent.CommonEventData.magazine_list, Format.join(",", magazineList));
                }
            }
            if (Account.hasPaywall(item.contentService)) {
                User user = FlipboardManager.instance.user;
                usageEvent.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(item.contentService))
                          .set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(item.contentService));
            }
            usageEvent
                    .set(UsageEvent.CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent.CommonEventData.item_type, item.type)
                    .set(UsageEvent.CommonEventData.item_partner_id, item.getPartnerID())
                    .set(UsageEvent.CommonEventData.url, item.sourceURL)
                    .set(UsageEvent.CommonEventData.display_style, item.getDisplayStyle())
                    .set(UsageEvent.CommonEventData.server_properties, item.getAdditionalUsage())
                    .set(UsageEvent.CommonEventData.sponsored_campaign, item.sponsoredCampaign);
            usageEvent.submit();
        }
    }

    /**
     * Ends the usage span for one item. Time spent is the accumulated time plus the time since
     * viewStartElapsed. Pages are counted only for flipmag views. Example: 4000 ms accumulated
     * plus 6000 ms since the view started gives 10000 ms. A total above 43,200,000 ms or below
     * zero is logged as 0.
     */
    private void recordItemView(FeedItem item, View v) {
        int pageCount = 0;
        if (v instanceof FlipmagDetailViewTablet) {
            pageCount = ((FlipmagDetailViewTablet) v).getNumberOfPages();
        }
        long timeSpent = timeSpentAccum + (SystemClock.elapsedRealtime() - viewStartElapsed);
        if (timeSpent > 12 * 60 * 60 * 1000 || timeSpent < 0) { // 12 hours or time_spent is negative, something is wrong
            Log.mainLog.warn("time_spent on item_viewed event is too high/low to be accurate", new Object[0]);
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_item_viewed");
            timeSpent = 0;
        }
        logItemViewed(item, section, lastPageReached, pageViewCount, pageCount, timeSpent, navFrom);
        // The counters restart, so the next item's viewed event does not include this item's time
        // or pages.
        lastPageReached = false;
        pageViewCount = 1;
        timeSpentAccum = 0;
        viewStartElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Sets up either a tablet social bar or a plain toolbar. The social bar is used when an item
     * with an id is given and the view contains one. If a grouping item in the section contains
     * that item and is an album, the album is shown instead.
     */
    private void setupToolbars(View v, FeedItem item) {
        if (item != null && item.id != null && v.findViewById(R.id.socialBarTablet) != null) {
            SocialBarTablet socialBar = (SocialBarTablet) v.findViewById(R.id.socialBarTablet);
            Section mySection = this.section;
            final String targetItemId = item.id;
            mySection.prepareItems();
            FeedItem foundItem = null;

            // find the group item (e.g. an album) that contains this item
            for (FeedItem s : mySection.items) {
                // The scan stops at the first grouping item whose children contain the id; the
                // outer break is needed because the inner one only leaves the inner loop.
                if (s.items != null && !s.items.isEmpty()) {
                    for (FeedItem fi : s.items) {
                        if (fi.id != null && fi.id.equals(targetItemId)) {
                            foundItem = s;
                            break;
                        }
                    }
                    if (foundItem != null) {
                        break;
                    }
                }
            }
            if (foundItem != null && foundItem.isAlbum()) {
                item = foundItem;
            }
            Section socialSection = this.section;
            socialBar.item = item;
            socialBar.primaryItem = item.getPrimaryItem();
            // The primary item's original, when present, is the one the social bar works on.
            socialBar.primaryItem = socialBar.primaryItem.original != null ? socialBar.primaryItem.original : socialBar.primaryItem;
            socialBar.section = socialSection;
            // Items without social context use the flipboard config service; others use the
            // primary item's service.
            if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                socialBar.configService = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                socialBar.configService = FlipboardManager.instance.getConfigService(socialBar.primaryItem.service);
            }
            // The social bar observes both the primary item and its original, so changes to either
            // reach it.
            socialBar.primaryItem.addObserver(socialBar);
            socialBar.originalItem = socialBar.primaryItem.getOriginal();
            socialBar.originalItem.addObserver(socialBar);
            socialBar.attachListeners(socialBar);
            socialBar.toolbar = (FLToolbar) socialBar.findViewById(R.id.toolbar);
            socialBar.toolbar.setNavigationAndLogo(false, false);
            FlipboardActivity context = (FlipboardActivity) socialBar.getContext();
            FeedItem original = socialBar.item.getPrimaryItem().getOriginal();
            socialBar.toolbar.inflateSocialMenu(socialBar.section, original, true, socialBar.item, UsageEvent.SocialActionNavFrom.detail);
            FeedActivity feedActivity = (FeedActivity) socialBar.getContext();
            ((FeedActivity) context).populateToolbarMenu(socialBar.toolbar, original, socialBar.section, feedActivity);
            // Only sstream launches get a button to the origin section; its title falls back to
            // the section's own title.
            if (launchedBySstream && this.originSection != null) {
                Section buttonSection = this.originSection;
                Bundle buttonExtras = this.discoveryExtras;
                String buttonTitle = this.flipboardButtonTitle;
                Button button = (Button) socialBar.findViewById(R.id.social_bar_section_button);
                button.setVisibility(View.VISIBLE);
                if (buttonTitle == null) {
                    buttonTitle = buttonSection.getTitle();
                }
                if (buttonTitle != null) {
                    button.setText(buttonTitle);
                } else {
                    button.setText(buttonSection.getTitle());
                }
                button.setOnClickListener(new SocialBarTablet.SectionButtonClickListener(socialBar, buttonSection, buttonExtras));
            }
        } else if (v.findViewById(R.id.toolbar) != null) {
            toolbar = (FLToolbar) v.findViewById(R.id.toolbar);
            Menu menu = toolbar.getMenu();
            // The toolbar path builds the social menu from the inherited currentItem rather than
            // the item argument. Without social context, currentItem itself replaces its primary
            // item.
            if (currentItem != null) {
                if (currentItem != null) {
                    currentItem.isImage();
                    FeedItem primaryItem = currentItem.getPrimaryItem();
                    if (!currentItem.hasSocialContext() && !currentItem.isGoogleReaderItem()) {
                        FlipboardManager.instance.getConfigService("flipboard");
                        primaryItem = currentItem;
                    } else {
                        FlipboardManager.instance.getConfigService(primaryItem.service);
                    }
                    toolbar.inflateSocialMenu(section, primaryItem, true, currentItem, UsageEvent.SocialActionNavFrom.detail);
                    attachToolbar(toolbar, currentItem);
                }
                // super.onCreateOptionsMenu fills the toolbar menu only when there is a current
                // item.
                super.onCreateOptionsMenu(menu);
            } else if (detailImageUrl != null) {
                menu.add(0, R.id.menu_save_image, 0, R.string.save_image);
                toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menu_save_image) {
                            FeedItem syntheticImageItem = new FeedItem("synthetic-client-unknown-item-type");
                            syntheticImageItem.image = new Image();
                            syntheticImageItem.image.largeURL = detailImageUrl;
                            ImageSave.saveImage(DetailActivity.this, syntheticImageItem, section);
                            return true;
                        }
                        return false;
                    }
                });
            }

            if (launchedBySstream) {
                toolbar.addSectionButton(originSection, discoveryExtras, flipboardButtonTitle);
            }

            // A social bar inside the view is hidden when no item was passed in, as for pages
            // built from extras.
            boolean socialBarNeeded = item != null;
            SocialBarTablet socialBar = (SocialBarTablet) v.findViewById(R.id.socialBarTablet);
            if (socialBar != null && !socialBarNeeded) {
                socialBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saves the flip total and, when a flip container exists, the current item id, which onCreate
     * prefers over the launch extra. Example: flipCountBase 3 and 7 container flips save 10.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int flipsPassedThisSession = flipCountBase;
        if (flipViews != null) {
            if (this.currentItem2 != null && this.currentItem2.id != null) {
                outState.putString("extra_current_item", this.currentItem2.id);
            }
            flipsPassedThisSession += flipViews.flips;
        }
        outState.putInt("extra_flipcount", flipsPassedThisSession);
    }

    /**
     * null if item is null
     */
    final View createViewForItem(FeedItem item) {
        // Picks the view in order. A flipmag URL with access other than NONE gives a flipmag view
        // and turns on flipmag mode. Then come images, videos, and RSS text with a base URL.
        // Everything else gets a web view, which also becomes webDetailView for back, pause and
        // touch handling.
        View v = null;
        if (item != null) {
            MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, item);
            if (item.sourceMagazineURL != null && accessType != MeteringHelper$AccessType.NONE) {
                v = new FlipmagDetailViewTablet(this, item);
                flipmagMode = true;
            } else if (item.isImage()) {
                touchTrackingEnabled = false;
                // Tablets with an item list use the tablet image layout; otherwise a full-screen
                // image view is used, which slides down when finishing.
                if (FlipboardApplication.instance.isTabletMode && itemIds != null && !itemIds.isEmpty()) {
                    ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(this, R.layout.image_detail_tablet_view, null);
                    v = imageDetailTabletView;
                    imageDetailTabletView.setItem(item);
                } else {
                    v = new ImageDetailView(this, item);
                    finishWithTransition = true;
                }
            } else if (item.isVideo()) {
                VideoDetailTabletView videoDetailTabletView = (VideoDetailTabletView) View.inflate(this, R.layout.video_detail_tablet_view, null);
                v = videoDetailTabletView;
                videoDetailTabletView.setItem(item);
            }else if (item.rssText != null && item.rssBaseURL != null) {
                v = new RssDetailView(this, item);
            } else {
                v = webDetailView = new WebDetailView(this, item);
            }

            // Toolbars are set up for every view built here, using the item.
            setupToolbars(v, item);
        }
        return v;
    }

    /**
     * Returns the page at the container's current index, or null when there is no container or the
     * index is not below the page count.
     */
    private View currentDetailView() {
        View detailView = null;
        if(flipViews != null) {
            if (flipViews.getCurrentViewIndex() < flipViews.getNumberOfPages()) {
                detailView =flipViews.getPage(flipViews.getCurrentViewIndex());
            }
        }
        return detailView;
    }

    @Override
    protected final String getFlipmagPartnerId() {
        // The current item's article partner id overrides the superclass value when present.
        if (currentItem2 != null && currentItem2.article != null && currentItem2.article.partnerID != null) {
            return currentItem2.article.partnerID;
        }
        return super.getFlipmagPartnerId();
    }

    @Override
    protected final String getAmlUrl() {
        // The current item's article URL overrides the superclass value when present.
        if (currentItem2 != null && currentItem2.article != null && currentItem2.article.url != null) {
            return currentItem2.article.url;
        }
        return super.getAmlUrl();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyFullscreen();
    }

    /**
     * Detaches and resets ads, removes the flip observers, logs the last viewed event, sends a
     * firstlaunch exit event if one of the help pages was opened, and blanks the web view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            if (adObserver != null) {
                adManager.removeObserver(adObserver);
                adObserver = null;
            }
            adManager.reset(-1, false);
        }
        if (flipViews != null) {
            flipViews.removeObserver(flipWillCompleteObserver);
        }
        if (flipObserver != null) {
            flipViews.removeObserver(flipObserver);
            flipObserver = null;
        }
        // The final viewed event uses the page at the current index; pages are counted only if it
        // is a flipmag view.
        View detailView = currentDetailView();
        recordItemView(currentItem2, detailView);
        String flipboardItemStatus = null;
        if (tosOpened) {
            flipboardItemStatus = "tos";
        } else if (privacyPolicyOpened) {
            flipboardItemStatus = "privacy_policy";
        } else if (forgotPasswordOpened) {
            flipboardItemStatus = "forget_username_pwd";
        }
        if (flipboardItemStatus != null) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, flipboardItemStatus)
                    .submit();
        }
        if (webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().loadData("", "text/html", "utf-8");
        }
        if (sharedBitmap != null) {
            sharedBitmap = null;
        }
    }

    /**
     * Returns usage totals to the caller. Flips are the base plus 1 plus the container's flips,
     * e.g. base 2 and 5 flips give 8. The current item id is returned only when the screen had an
     * item list.
     */
    @Override
    public void finish() {
        Intent i = new Intent();
        int totalFlips = flipCountBase + 1;
        totalFlips = flipViews != null ? totalFlips + flipViews.flips : totalFlips;
        i.putExtra("usage_intent_extra_flipcount", totalFlips);
        if (this.itemIds == null || this.itemIds.isEmpty() || this.currentItem2 == null || this.currentItem2.id == null) {
        } else {
            i.putExtra("extra_result_item_id", this.currentItem2.id);
        }

        // Active time is the inherited activeTime, plus the time since resumeTime when it is set,
        // plus the time reported by child activities.
        long totalActiveTime = activeTime;
        if (resumeTime > 0) {
            totalActiveTime += (System.currentTimeMillis() - resumeTime);
        }
        totalActiveTime += activeTimeAccum;

        i.putExtra("extra_result_active_time", totalActiveTime);
        View view = currentDetailView();
        if (view instanceof FlipmagDetailViewTablet) {
            i.putExtra("extra_result_is_flipmag", true);
        }
        i.putExtra("pages_since_last_ad", pagesSinceLastAd);
        // The result is set before super.finish, so it is delivered with this finish.
        setResult(3, i);
        super.finish();
        // The exit animation is requested after super.finish, where overridePendingTransition
        // takes effect.
        if (finishWithTransition) {
            overridePendingTransition(0, R.anim.slide_down_out);
        }
    }

    /**
     * Child screens return active time and flips in the same extras that finish writes, so totals
     * add up across nested detail screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                activeTimeAccum += extras.getLong("extra_result_active_time", 0);
                flipCountBase += extras.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }

    /**
     * Returning true consumes the search request without opening search.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * Trackball input is swallowed both when dispatched and when handled.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * Finger spacing at the start of a two-finger gesture and the latest spacing; their ratio
     * scales the page during a pinch.
     */
    private double initialPinchDistance;
    private double pinchDistance;
    /**
     * Set when the terms, privacy or account-help page is opened; onDestroy sends an exit event
     * for the first one that is set.
     */
    private boolean tosOpened;
    private boolean privacyPolicyOpened;
    private boolean forgotPasswordOpened;
    /**
     * Launch from sstream: toolbars get a button to originSection, titled by flipboardButtonTitle
     * or the section's title.
     */
    private boolean launchedBySstream;
    private String flipboardButtonTitle;
    private Section originSection;
    /**
     * Discovery bundle from the launch extras. Its source becomes navFrom, and it is passed to
     * section buttons and album opening.
     */
    Bundle discoveryExtras;

    /**
     * On tablets with a flip container, a two-finger pinch shrinks the first content child.
     * Lifting a finger closes the screen unless the fingers ended more than 10% farther apart than
     * they started. Example: start 400 px, end 300 px gives scale 0.75 and closes; ending at 450
     * px exceeds 440 and keeps the screen open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewGroup contentView;
        if (FlipboardApplication.instance.isTabletMode && !isSingleView) {
            int action = ev.getAction();
            if (ev.getPointerCount() >= 2) {
                float pX = ev.getX(0) - ev.getX(1);
                float pY = ev.getY(0) - ev.getY(1);
                pinchDistance = Math.sqrt(Math.pow(pX, 2) + Math.pow(pY, 2));
                contentView = (ViewGroup)getContentView();
                if (contentView == null || contentView.getChildCount() == 0) {
                    return false;
                }
                View child = contentView.getChildAt(0);
                if (openedFromSectionFragment && sharedBitmap != null) {
                    contentView.setBackgroundDrawable(new BitmapDrawable(this.getResources(), sharedBitmap));
                }
                if (initialPinchDistance > 0) {
                    // The scale is capped at 1, so spreading the fingers never enlarges the page.
                    float scale = Math.min(1, (float)(pinchDistance / initialPinchDistance));
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
            }
            // On these starting events the current spacing becomes the reference; while the
            // reference is 0 there is no scaling or closing.
            if ((ev.getPointerCount() == 2 && action == MotionEvent.ACTION_DOWN) || action == 261) {
                initialPinchDistance = pinchDistance;
            }

            if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                if (initialPinchDistance > 0 && !(pinchDistance > initialPinchDistance * 1.1)) {
                    // In-app launches finish with the slide-down animation; other launches
                    // navigate up.
                    if (launchedByFlipboard) {
                        finishWithTransition = true;
                        finish();
                    } else {
                        navigateUp();
                    }
                    return true;
                }
                initialPinchDistance = 0;
            }
            // Multi-finger events are not passed on to the views.
            if (ev.getPointerCount() > 1) {
                return false;
            }
        } else if (webDetailView != null) {
            // Outside tablet flip mode, touch tracking with a web page is on only when the page is
            // scrolled fully left, there is no web view, or more than one finger is down.
            touchTrackingEnabled = webDetailView.getWebView() == null || webDetailView.getWebView().getScrollX() == 0 || ev.getPointerCount() > 1;
        }
        boolean returnVal = false;
        // An IllegalArgumentException from view dispatch is logged and the event reported as
        // unhandled.
        try {
            returnVal = super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.mainLog.error(e);
        }
        return returnVal;
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW) && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
            if (intent.getDataString() != null && intent.getDataString().contains("flipmag://")) {
                return;
            }
        }
        super.startActivity(intent);
    }

    private WebDetailView webDetailView;
    /**
     * Observer registered on adManager. refreshAds clears and recreates it when it replaces the
     * manager, and onDestroy removes it.
     */
    private Observer<FLAdManager, FLAdManager$Message, Ad> adObserver;
    FlipTransitionViews flipViews;
    /**
     * Lock around creating and replacing adManager and adObserver, since refreshAds runs from
     * background tasks.
     */
    private final Object adLock = new Object();
    FLAdManager adManager;
    /**
     * Ad shown on each flipmag inner page index, filled by insertAdPage.
     */
    SparseArray<Ad> adsByPage = new SparseArray();
    private Observer<Object, FlipTransitionViews.Message, FlipTransitionBase.Direction> flipObserver;
    Observer<Object, FlipTransitionViews.Message, FlipTransitionBase.Direction> flipWillCompleteObserver;
    /**
     * activeTime2 sums resume-to-pause spans. viewStartElapsed marks when the current item's span
     * began, and timeSpentAccum holds this item's earlier spans.
     */
    long activeTime2;
    long resumeElapsed;
    long viewStartElapsed;
    long timeSpentAccum;
    int insertedPages;

    /**
     * Runs as a flip is about to finish. If the new page shows currentItem2, it only counts a flip
     * and a page view. If it shows another item, the previous item's viewed event is logged, the
     * new item is marked read, logged and metered, and ads are rebuilt. Afterwards a neighbouring
     * item is requested when too few pages remain in the flip direction.
     */
    public final void onFlipWillComplete(FlipTransitionBase.Direction direction) {
        if (this.flipViews != null) {
            View curView = currentDetailView();
            FeedItem curViewItem = null;
            if (curView != null && (curView instanceof DetailView)) {
                curViewItem = ((DetailView)curView).getItem();
            }
            boolean sameItem = false;
            if (curViewItem != null) {
                if (curViewItem.equals(this.currentItem2)) {
                    this.flipCount++;
                    this.pageViewCount++;
                    sameItem = true;
                } else {
                    FeedItem prevItem = this.currentItem2;
                    this.currentItem2 = curViewItem;
                    final int currentViewIndex = this.flipViews.getCurrentViewIndex();
                    // The page left behind is one before the current one for NEXT and one after it
                    // for PREVIOUS; it is looked up only if that index exists.
                    int prevViewIndex = direction == FlipTransitionBase.Direction.NEXT ? currentViewIndex - 1 : currentViewIndex + 1;
                    View prevView = null;
                    if (this.flipViews != null && this.flipViews.getNumberOfPages() > prevViewIndex && prevViewIndex >= 0) {
                        prevView = this.flipViews.getPage(prevViewIndex);
                    }
                    // currentItem2 already points at the new item, so markItemRead targets it
                    // while recordItemView receives prevItem.
                    markItemRead(this.currentItem2, this.section);
                    recordItemView(prevItem, prevView);
                    logItemEnter(curViewItem, this.section, navFrom);
                    MeteringHelper.recordRead(this, curViewItem);
                    FlipboardManager.instance.runInBackground("DetailActivity:onFlipWillComplete", new Runnable() {
                        @Override
                        public void run() {
                            // fetchNew true makes refreshAds reset the old manager and create one
                            // for the new item.
                            refreshAds(currentViewIndex, true);
                        }
                    });
                }
            }

            // Also reached when the current page is not a DetailView.
            if (!sameItem) {
                int currentViewIndex = this.flipViews.getCurrentViewIndex();
                int totalPages = this.flipViews.getNumberOfPages();
                // number of pages after the current view index, used to determine the number of pages ahead
                int pagesAhead = totalPages - currentViewIndex - 1;
                if (direction == FlipTransitionBase.Direction.PREVIOUS) {
                    // number of pages before the current view index
                    pagesAhead = currentViewIndex;
                }
                // Example with maxPagesAhead 2: after NEXT, 4 pages with index 2 leave 1 page
                // ahead, so the next item loads. After PREVIOUS, loading happens only on reaching
                // index 0.
                boolean needToLoadAdjacent = (direction == FlipTransitionBase.Direction.NEXT && pagesAhead < this.maxPagesAhead && this.flipViews.getNumberOfPages() > 0)
                        || (direction == FlipTransitionBase.Direction.PREVIOUS && pagesAhead <= 0);

                // No neighbour is loaded once more than maxPagesBeforeAd pages have been inserted.
                if (needToLoadAdjacent && insertedPages <= maxPagesBeforeAd) {
                    final FlipTransitionBase.Direction directionToCapture = direction;
                    flipboardManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadAdjacentItem(directionToCapture);
                        }
                    });
                }
            }
        }
    }

    /**
     * Finds the outermost DetailView in the flip direction, starting at the last page for NEXT or
     * the first for PREVIOUS and stepping inward past other pages. It then moves one position from
     * that item in itemIds. A road block reached first stops the search. An id missing from
     * itemIds gives index -1, so NEXT loads the first listed item and PREVIOUS loads nothing.
     */
    final void loadAdjacentItem(FlipTransitionBase.Direction direction) {
        int nextIndex = -1;
        int totalPages = this.flipViews.getNumberOfPages();
        int pageToStartSearch = direction == FlipTransitionBase.Direction.PREVIOUS ? 0 : totalPages - 1;
        int adjacentItemId = -1;
        boolean found = false;
        while (!found && pageToStartSearch >= 0 && pageToStartSearch < totalPages) {
            View view = this.flipViews.getPage(pageToStartSearch);
            if (view instanceof RoadBlock) {
                break;
            }

            found = view instanceof DetailView;
            if (found) {
                FeedItem validItem = ((DetailView) view).getItem();
                int idx = itemIds.indexOf(validItem.id);
                int delta = direction == FlipTransitionBase.Direction.NEXT ? 1 : -1;
                adjacentItemId = idx + delta;
            } else {
                if (direction == FlipTransitionBase.Direction.NEXT) {
                    pageToStartSearch--;
                } else {
                    pageToStartSearch++;
                }
            }
        }

        FeedItem nextItem = null;
        // A position outside the list at either end leaves nextItem null, so nothing is added.
        if (adjacentItemId >= 0 && adjacentItemId < itemIds.size()) {
            nextItem = section.findItemById(itemIds.get(adjacentItemId));
        }

        // New pages go in at index -1 for NEXT and index 0 for PREVIOUS, matching the ends the
        // search started from.
        int nextViewIndex = direction == FlipTransitionBase.Direction.NEXT ? -1 : 0;
        // With metering, COUNTED access adds an interstitial and NONE adds a road block in place
        // of the article. Neither is added while the current page is already one of these. Both
        // set nextItem to null, and neither raises insertedPages.
        if (nextItem != null && meteringEnabled) {
            View curView = this.flipViews.getPage(this.flipViews.getCurrentViewIndex());

            if ((curView instanceof Interstitial || curView instanceof RoadBlock)) {
                // the current page is already a metering page
            } else {
                MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(this, nextItem);
                if (accessType == MeteringHelper$AccessType.COUNTED) {
                    final Interstitial interstitial = (Interstitial) View.inflate(this, R.layout.detail_interstitial, null);
                    String sectionName = section.getTitle();
                    interstitial.title.setText(nextItem.getTitle());
                    interstitial.subtitle.setText(sectionName);
                    interstitial.serviceName = nextItem.contentService;

                    // dateCreated is in seconds; multiplying by 1000 gives the milliseconds passed
                    // to formatRelativeDate.
                    String date = String.valueOf(TimeUtil.formatRelativeDate(interstitial.getContext(), nextItem.dateCreated * 1000L));

                    ConfigService partner = FlipboardManager.instance.getConfigService(interstitial.serviceName);
                    interstitial.background.setImage(partner.meteringInterstitialBackgroundUrl);
                    String resourceId = MeteringHelper.getPeriodNamePlural(partner);

                    if (resourceId != null) {
                        // mode keeps the read count at build time; the FLIP_FINISHED observer
                        // removes the interstitial once the count changes.
                        interstitial.mode = MeteringHelper.getItemsReadThisPeriod(interstitial.getContext(), interstitial.serviceName);
                        interstitial.label.setText(Format.format(resourceId, interstitial.mode, partner.meteringMaxArticleCountPerSession, partner.displayName()));
                    }

                    String text = Format.format(interstitial.getResources().getString(R.string.interstitial_more_from_format), partner.displayName());
                    interstitial.firstLink.setText(text);

                    String authorName = nextItem.getAuthorDisplayName();
                    if (authorName != null) {
                        interstitial.description.setText(authorName + " | " + date.toUpperCase());
                    } else {
                        interstitial.description.setText(date.toUpperCase());
                    }

                    interstitial.serviceLogo.setImage(partner.meteringPartnerLogo);
                    interstitial.serviceLogo.setTag(interstitial.serviceName);
                    nextItem = null;
                    flipViews.addPage(nextViewIndex, interstitial, null);
                } else if (accessType == MeteringHelper$AccessType.NONE) {
                    RoadBlock roadBlockView = (RoadBlock) View.inflate(this, R.layout.detail_road_block, null);
                    roadBlockView.setService(nextItem.contentService);
                    flipViews.addPage(nextViewIndex, roadBlockView, null);
                    nextItem = null;
                }
            }
        }

        if (nextItem != null) {
            flipViews.addPage(nextViewIndex, createViewForItem(nextItem), null);
            insertedPages++;
            // On tablets opened from a section fragment, each added page also posts a snapshot
            // message with the current item.
            if (FlipboardApplication.instance.isTabletMode && openedFromSectionFragment) {
                sendDetailSnapshot();
            }
        }
    }

    @Override
    protected final void updateOrientation() {
        // Only flipmag mode uses the superclass orientation rules, with a portrait lock for one
        // device model; all other detail screens use the user's orientation setting.
        if (flipmagMode) {
            if (android.os.Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
                // lock this Fire tablet model to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.updateOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void onCloseCornerPressed(View v) {
        navigateUp();
    }

    /**
     * Clicked views carry their FeedItem as tag. Images open in DetailActivityStayOnRotation.
     * YouTube videos open in YouTubePlayerActivity when the helper reports it is available. Other
     * videos go through VideoUtil. Child screens start for result, so onActivityResult adds their
     * usage.
     */
    public void onDetailImageClicked(View v) {
        if (!FlipboardManager.instance.isInteractionBlocked() && !FlipboardManager.instance.isInteractionBlocked()) {
            if (v.getTag() instanceof FeedItem) {
                final FeedItem tag = (FeedItem) v.getTag();

                if (tag.isImage()) {
                    Intent intent = new Intent(this, DetailActivityStayOnRotation.class);
                    intent.putExtra("extra_current_item", tag.getIdString());
                    intent.putExtra("sid", this.section.tocSection.remoteid);
                    startActivityForResult(intent, 101);
                } else if (tag.isVideo()) {
                    String vendor = tag.videoService;
                    if (YouTubeHelper.isAvailable() && vendor != null
                            && vendor.equals("youtube")) {
                        String url = tag.videoSiteURL != null ? tag.videoSiteURL : tag.sourceURL;
                        // The video id is the v query parameter of videoSiteURL, or of sourceURL
                        // when that is null; it is null if the parameter is absent.
                        String videoId = Uri.parse(url).getQueryParameter("v");
                        Intent ytIntent = new Intent(this, YouTubePlayerActivity.class);
                        ytIntent.putExtra("youtube_video_id", videoId);
                        ytIntent.putExtra("extra_current_item", tag.getIdString());
                        ytIntent.putExtra("sid", this.section.tocSection.remoteid);
                        ytIntent.putExtra("fromInsideitem", true);
                        startActivityForResult(ytIntent, 101);
                    } else {
                        VideoUtil.playVideo(this, tag, section.tocSection.remoteid, false);
                    }
                }
            }
        }
    }

    /**
     * Adds the time since resume to activeTime2 and the time since viewStartElapsed to the item's
     * accumulated time; onResume restarts both clocks. Example: with no flip since a resume at
     * 10000 ms, a pause at 25000 ms adds 15000 ms to each.
     */
    @Override protected void onPause() {
        super.onPause();
        long currentActiveTime;
        long now = SystemClock.elapsedRealtime();
        activeTime2 = activeTime2 + (now - resumeElapsed);
        currentActiveTime = timeSpentAccum;
        timeSpentAccum = currentActiveTime + (now - viewStartElapsed);

        if (flipViews != null && flipViews.getNumberOfPages() > 0 && meteringEnabled) {
            View currentView = flipViews.getPage(flipViews.getCurrentViewIndex());
            if (currentView instanceof RoadBlock || currentView instanceof Interstitial) {
                // If the current page is a metering interstitial (paywall, or RoadBlock), we should finish the activity when going onPause
                finish();
            }
        }

        // The web view is paused only when the global flag allows it; onResume mirrors this.
        if (FlipboardManager.webViewPauseEnabled && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onPause();
        }
    }

    @Override protected void onResume() {
        super.onResume();

        resumeElapsed = SystemClock.elapsedRealtime();
        viewStartElapsed = resumeElapsed;
        // The index is read on the UI thread before the background refresh. With fetchNew false,
        // that refresh keeps an existing ad manager and creates one only if none exists.
        final int currentViewIndex = flipViews != null ? flipViews.getCurrentViewIndex() : 0;
        FlipboardManager.instance.runInBackground("DetailActivity:onResume", new Runnable() {
            @Override
            public void run() {
                refreshAds(currentViewIndex, false);
            }
        });

        if (FlipboardManager.webViewPauseEnabled && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onResume();
        }

        if (FlipboardApplication.instance.isTabletMode && openedFromSectionFragment) {
            sendDetailSnapshot();
        }
    }

    /**
     * Adds one to the saved flip count and applies it to the container if one exists, otherwise to
     * flipCountBase; e.g. 10 saved becomes 11.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (flipViews != null) {
            flipViews.flips = savedInstanceState.getInt("extra_flipcount") + 1;
        } else {
            flipCountBase = savedInstanceState.getInt("extra_flipcount") + 1;
        }

    }

    /**
     * Back first goes to a web view's own history, either the single view or the current page. It
     * then pops the top back-stack fragment, and only after that closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isSingleView && singleView != null && singleView instanceof WebDetailView) {
            if (((WebDetailView) singleView).handleBackPressed()) {
                return;
            }
        } else if (currentDetailView() instanceof WebDetailView && ((WebDetailView) currentDetailView()).handleBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            String fragmentTag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            // The fragment is removed and the back stack popped; a back-stack name with no
            // matching fragment falls through to the default back action.
            if (fragment != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }


    public void onShareClicked(View v) {
        // Views without a FeedItem tag are ignored.
        if (v.getTag() != null && v.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) v.getTag();
            SocialHelper.shareWithLogin(this, section, item, UsageEvent.SocialActionNavFrom.detail);
        }
    }

    /**
     * Creates or rebuilds the ad manager for currentItem2 and registers one observer that posts
     * insertAdPage on AD_RECEIVED. With fetchNew, an existing manager is reset and replaced;
     * without it, an existing manager is kept and no ads are loaded. Ads load only for a new
     * manager, starting at currentViewIndex with the carried pagesSinceLastAd.
     */
    final void refreshAds(int currentViewIndex, boolean fetchNew) {
        FeedItem item = this.currentItem2;
        if (item != null && this.flipViews != null) {
            boolean loadAd = false;
            Observer adObserver = null;
            if (this.adManager != null) {
                if (fetchNew) {
                    loadAd = true;
                    synchronized (this.adLock) {
                        if (this.adObserver != null) {
                            this.adManager.removeObserver(this.adObserver);
                            this.adObserver = null;
                        }
                        this.adManager.reset(-1, false);
                        this.adManager = FLAdManager.create(this.section.tocSection.remoteid, item);
                    }
                }
            } else {
                synchronized (this.adLock) {
                    // Checked again inside the lock, so two concurrent callers create only one
                    // manager.
                    if (this.adManager == null) {
                        this.adManager = FLAdManager.create(this.section.tocSection.remoteid, item);
                        loadAd = true;
                    }
                }
            }

            if (this.adObserver == null)  {
                synchronized (this.adLock) {
                    if (this.adObserver == null) {
                        adObserver = new Observer() {

                            @Override
                            public final void update(Object observed, Object message, Object arg) {
                                FLAdManager$Message msg = (FLAdManager$Message) message;
                                final Ad ad = (Ad) arg;
                                switch (msg) {
                                case AD_RECEIVED: {
                                    FlipboardManager.instance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            insertAdPage();
                                        }
                                    });
                                }
                                }
                            }
                        };
                        this.adObserver = adObserver;
                    }
                }
            }

            // The local adObserver is non-null only when this call created it, so each observer is
            // added to the manager once. After a replacement the field was cleared above, so the
            // new manager gets a fresh observer.
            if (adObserver != null) {
                adManager.addObserver(adObserver);
            }

            if (loadAd) {
                adManager.loadAds(currentViewIndex, pagesSinceLastAd);
            }

            // On a flipmag page, the visible inner page and its ad are reported and the manager's
            // counter is copied back, as in the FLIPS_IDLE handler.
            View currentView = this.flipViews.getCurrentView().getChild();
            if (currentView instanceof FlipmagDetailViewTablet) {
                FlipmagDetailViewTablet curView = (FlipmagDetailViewTablet) currentView;
                int currentPage = curView.getCurrentViewIndex();
                Ad ad = adsByPage.get(currentPage);
                adManager.onPageShown(currentPage, ad, 0);
                pagesSinceLastAd = adManager.pagesSinceLastAd;
            }
        }
    }

    @Override public final String getScreenName() {
        return "item";
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // Only the item on screen is reported; the list holds null when no current item is known.
        return Collections.singletonList(currentItem2);
  }
}
