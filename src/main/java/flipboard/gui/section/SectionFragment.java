/*
 * Shows one section's feed as a stack of flippable pages, building pages from the section's items
 * and keeping two parallel lists in step: groups, with one Group per page, and the pages held by
 * flipViews. New section items flow through processNewItems into knownItems and ungroupedItems, or
 * into pendingItems when a refresh has to leave the old pages in place behind gapIndex. addPages
 * groups those items on a computation thread and builds the pages on the main thread. Flip events
 * reach update(), which syncs currentViewIndex, prefetches, marks pages read and asks for more
 * items. Ads come through initAds, insertAd and tryCreateAndInsertAdPage. beginSession, onPause,
 * onResume and recordSectionExit time the visit and submit paired enter and viewed usage events.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.NativeAd;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.SwipeUpHintTest;
import flipboard.activities.AudioPlayerActivity;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.MagazinePreferencesActivity$MagazinePreferencesFragment;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.FollowButton;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlipTransitionViews$HopTask;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.Account;
import flipboard.service.DialogHandler;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FLAdManager$ImpressionEvent;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap$AcceptContributorInviteRequest;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.HintManager;
import flipboard.service.HintManager$HintListener;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.General;
import flipboard.toolbox.rx.RxBus;
import flipboard.toolbox.rx.SchedulersTransformer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageHelper;
import flipboard.usage.UsageTracker;
import flipboard.util.ActivityUtil;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper$AccessType;
import flipboard.util.ObserverAdapter;
import flipboard.util.OneByOne;
import flipboard.util.ShareHelper;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OnSubscribeDelaySubscriptionWithSelector;
import rx.schedulers.Schedulers;

/**
 * Displays the contents of a section.
 */
public class SectionFragment extends FlipboardFragment implements
		View.OnClickListener,
		View.OnLongClickListener,
		SectionScrubber$ScrubberListener,
		Observer {
	/**
	 * Logger for grouping problems, used for duplicate ungrouped items and for failed ad
	 * initialisation.
	 */
	public static final Log templateLog = Log.getLogger("templates");
	/**
	 * addUngroupedItem lowercases item.type before checking this list, so "sectionCover" matches
	 * "sectioncover" and "Post" matches "post"; an item whose type is not listed is never grouped.
	 */
	public static final List<String> sectionItemTypes = Arrays.asList("post", "status", "image", "video", "album",
			"audio", "list", "section", "sectioncover", "pagebox", "group", "promotedaction", "activity",
			"synthetic-client-app-cover", "synthetic-client-profile-page", "synthetic-client-profile-summary-item",
			"synthetic-action-refresh", "native-ad", "synthetic-rate-me");
	public static final List<String> contentItemTypes = Arrays.asList("post", "status", "image", "video", "album", "audio", "section", "sectionCover");
	public static final List<String> pageboxTypes = Arrays.asList("pageboxList", "pageboxGrid", "pageboxSuggestedFollows", "recommendedTopics",
			"pageboxAddService", "pageboxCreateAccount", "pageboxFindFriends", "pageboxCarousel",
			"pageboxCompleteProfile");
	public static final AtomicBoolean sharedFlag = new AtomicBoolean();
	/**
	 * Shared "source = layout" extras attached to detail intents that have no discovery extras of
	 * their own; it is static and shared by every instance, so callers only read it.
	 */
	private static final Bundle defaultExtras = new Bundle(1);
	/**
	 * Static, so every SectionFragment shares it; addPages routes each built (page, child
	 * generator) pair through it with concatMap on the main thread.
	 */
	static final OneByOne<Pair<SectionPage, FlippingContainer.ChildGenerator>> pageQueue = new OneByOne<>();
	/**
	 * Created in the static block; onCreateView subscribes to it, bound to this fragment's
	 * lifecycle.
	 */
	public static RxBus<SectionFragment$DetailActivitySnapshotMessage> detailActivitySnapshotBus;

	static {
		defaultExtras.putString("source", UsageEvent.DetailItemNavFrom.layout.toString());
		detailActivitySnapshotBus = new RxBus<>();
	}

	FlipboardManager flipboardManager = FlipboardManager.instance;

	/**
	 * Debug-only fake items made by the "add ten pages" menu action; processNewItems and
	 * tryNukeOldPages put them in front of the section's own items so they stay on top.
	 */
	ArrayList<FeedItem> syntheticItems;

	public Section section;
	/**
	 * Used by onCreate in place of a null savedInstanceState, then cleared so it is applied only
	 * once.
	 */
	public Bundle pendingState;
	public final FLAudioManager audioManager;
	public Observer<FLAudioManager, FLAudioManager$AudioMessage, Object> audioObserver;
	SectionScrubber scrubber;
	/**
	 * Created lazily by initAds under adLock; stays null until the section has loaded, so callers
	 * check it before use.
	 */
	FLAdManager adManager;
	/**
	 * Volatile because initAds reads it outside adLock before the locked re-check.
	 */
	private volatile Observer<FLAdManager, FLAdManager$Message, Ad> adObserver;

	/**
	 * Index of the current page.
	 */
	int currentViewIndex;

	/**
	 * Whether the last page gets marked as read after a delay.
	 */
	boolean markLastPageRead;
	/**
	 * Set in onCreate for tabbed or auto-mark-read sections; markItemsRead returns at once when it
	 * is false.
	 */
	private boolean shouldMarkRead;
	private Observer<Section, Section$Message, Object> sectionObserver;

	/**
	 * Usage navigation source. onCreate sets it from the discovery extras, then overrides it for a
	 * pending first launch or a third-party launch. recordSectionExit resets it to the override it
	 * is given, or to null.
	 */
	String navFrom;
	/**
	 * Removed from discoveryExtras in onCreate, so it is reported in this fragment's own events
	 * and not forwarded with the extras to detail screens.
	 */
	private String sponsoredCampaign;
	/**
	 * Non-null once trackProfileShown has submitted its event, which stops that event from being
	 * sent twice.
	 */
	private UsageEvent viewEvent;

	private Bundle discoveryExtras;
	/**
	 * Read from the arguments in onCreate, with -1 when absent.
	 */
	int initialPageIndex;
	boolean needsRestore;
	boolean pagesAdded;
	/**
	 * Profile or profile-cover group built by insertGroupedPage; processNewItems checks it so the
	 * profile cover item is not grouped a second time.
	 */
	private Group nextGroup;
	/**
	 * Density override at creation; a different value after the density settings screen returns
	 * makes onActivityResult relaunch the section.
	 */
	private String initialDensityOverride;
	boolean launchedFromSamsung;
	public boolean itemsReplaced;
	/**
	 * Set together with reloadRequested when the user asks for a refresh. processNewItems reads
	 * and clears both; refreshPending alone brings up the "up to date" toast when nothing new
	 * arrived.
	 */
	boolean refreshPending;
	/**
	 * Set for any refresh that should replace content, including the automatic reload in
	 * beginSession; processNewItems passes it to addPages as the reload mode.
	 */
	boolean reloadRequested;
	private boolean isTabStyle;
	Group sectionGroup;
	/**
	 * Cover item used for the current first page; a refresh rebuilds page 0 only when
	 * section.coverItem no longer equals it.
	 */
	FeedItem sectionCoverItem;

	SectionFragment$FLipHintType hintType;

	/** Whether refreshed items wait behind the pages from gapIndex on */
	public boolean hasGap;

	/**
	 * Item flagged preselected in the feed. onViewCreated opens it in a detail screen, and
	 * addPages opens it and finishes the activity when it is the only item left to group.
	 */
	private FeedItem preselectedItem;
	private boolean loadingPageShown;
	/**
	 * First page index of the stale content kept after a refresh. addGroupAt shifts it when a page
	 * is inserted at or before it, and tryNukeOldPages removes every page from here on once the
	 * user is above it.
	 */
	private int gapIndex;
	private HintManager$HintListener hintListener;
	FlipTransitionViews$HopTask hopTask;
	private Observer<AppStateHelper, AppStateHelper$Message, Activity> appStateObserver;

	/**
	 * FlipView holding the various populated pages for this section.
	 */
	public FlipTransitionViews flipViews;

	/**
	 * The pages of this section, as groups of items.
	 */
	ListSingleThreadWrapper<Group> groups;
	/**
	 * The section's items as last processed, in order; processNewItems compares new item lists
	 * with it to tell appended items from a changed feed, then replaces its contents.
	 */
	public ListSingleThreadWrapper<FeedItem> knownItems;
	/**
	 * Refreshed items held back while the old pages remain (hasGap); addPages groups these before
	 * ungroupedItems, starting from an empty group list.
	 */
	ListSingleThreadWrapper<FeedItem> pendingItems;
	/**
	 * Items waiting to be grouped into pages, in feed order; insertAd may splice ad items into it
	 * at a computed position.
	 */
	ListSingleThreadWrapper<FeedItem> ungroupedItems;
	/**
	 * Backed by a CopyOnWriteArrayList, so iteration works on a snapshot; addPages copies it
	 * before grouping on another thread.
	 */
	ListSingleThreadWrapper<SidebarGroup> sidebarGroups;
	/**
	 * Work deferred until new items arrive.
	 */
	LinkedList<Runnable> pendingRunnables;

	/**
	 * Guards the creation of adManager and adObserver.
	 */
	private final Object adLock = new Object();
	/**
	 * Counts item opens and video plays; reported and reset by recordSectionExit.
	 */
	private int tapCount = 0;
	/**
	 * Handed to every SectionPage built here, so pages count the items they display; reported as
	 * number_items and reset when the visit ends.
	 */
	AtomicInteger itemDisplayedCounter = new AtomicInteger(0);
	/**
	 * Whether resuming this fragment begins a usage session
	 */
	public boolean beginSessionOnResume = true;
	/**
	 * Read once at construction; the scrubber exists only when this is true, so phone paths fall
	 * back to the loading page.
	 */
	final boolean isTablet = FlipboardApplication.instance.isTabletMode;
	boolean needsScrollToTop = false;
	LoadingPage loadingPage;
	Invite invite;
	/** Whether the swipe up hint was scheduled to be shown **/
	boolean swipeUpHintShown = false;
	/**
	 * beginSession and recordSectionExit flip it with compareAndSet, so each enter event is
	 * matched by at most one viewed event.
	 */
	private AtomicBoolean sessionActive = new AtomicBoolean(false);
	/**
	 * Stops non-internal builds from reporting more than one page count mismatch per fragment.
	 */
	boolean sizeMismatchReported = false;
	/**
	 * Held while addPages or tryCreateAndInsertAdPage changes groups, so only one of them builds
	 * pages at a time; a call that finds it taken returns without adding anything.
	 */
	final AtomicBoolean addingPages;

	/**
	 * Amount of time the user has not been using Flipboard since entering this Section view
	 */
	private long pausedDuration;
	/**
	 * SystemClock.elapsedRealtime when paused
	 */
	private long pauseTime;
	private long enterTime;
	private long exitTime;
	/**
	 * Active time reported by detail screens in their result extras; recordSectionExit adds it to
	 * time_spent, then clears it.
	 */
	private long activeTimeMillis;
	/**
	 * Flips from view instances already destroyed, added up in onDestroyView and recordSectionExit
	 * because flipViews is rebuilt with each view.
	 */
	private int flipCount;

	/**
	 * Title button highlighted while the subsection picker is open; its background is restored
	 * when request 20023 returns.
	 */
	private View titleButtonView;

	/**
	 * Static accessor for helper classes; the cast result is null when the fragment is detached.
	 */
	static FlipboardActivity getFlipboardActivity(SectionFragment fragment) {
		return (FlipboardActivity) fragment.getActivity();
	}

	/**
	 * Only internal builds scan: every item of each non-ad page is mapped to its page index, and a
	 * toast names both pages when an item turns up again. Ad pages still advance the index, so the
	 * numbers match flipViews positions. For example, an item on pages 2 and 5 gives "Duplicate
	 * item on page: 2 and 5"; a third copy is reported against page 5, because the map keeps the
	 * latest page. Other builds always return false and show "No duplicates detected".
	 */
	static boolean checkForDuplicateItems(SectionFragment fragment) {
		Map<FeedItem, Integer> pageOfItem = new ArrayMap<>();
		boolean duplicateFound;
		if (FlipboardManager.instance.isInternalBuild) {
			int pageIndex = 0;
			duplicateFound = false;
			for (Group group : fragment.groups) {
				if (!(group instanceof Group$AdGroup)) {
					for (FeedItem item : group.items) {
						if (pageOfItem.containsKey(item)) {
							Set<FeedItem> sectionItems = new HashSet<>();
							for (FeedItem sectionItem : fragment.section.items) {
								sectionItems.add(sectionItem);
							}
							FLToast.showError((FlipboardActivity) fragment.getActivity(),
									"Duplicate item on page: " + pageOfItem.get(item) + " and " + pageIndex);
							duplicateFound = true;
						}
						pageOfItem.put(item, pageIndex);
					}
				}
				pageIndex++;
			}
		} else {
			duplicateFound = false;
		}
		if (!duplicateFound) {
			FLToast.showMessage((FlipboardActivity) fragment.getActivity(), "No duplicates detected");
		}
		return duplicateFound;
	}

	/**
	 * Static field setters for helper classes; these two always return false, and the ones below
	 * return the value they store.
	 */
	static boolean clearRefreshPending(SectionFragment fragment) {
		fragment.refreshPending = false;
		return false;
	}

	static boolean clearReloadRequested(SectionFragment fragment) {
		fragment.reloadRequested = false;
		return false;
	}

	/**
	 * Builds a header-less page that holds only the refresh item layout, and shares the display
	 * counter like the other pages.
	 */
	static SectionPage createRefreshPage(SectionFragment fragment, Context context, Group group) {
		SectionPage page = new SectionPage(context, group, fragment.section, fragment.navFrom);
		page.setItemDisplayedCounter(fragment.itemDisplayedCounter);
		page.setHeaderVisible(false);
		page.addItemView((ViewGroup) View.inflate(context, R.layout.section_refresh_item, null));
		return page;
	}

	/**
	 * Splits a franchise item's children into a run of pages. Muted children are dropped, but
	 * every child gets parentGroup set. The loop ends only when remainingItems is empty, so it
	 * depends on Grouper.createGroup taking items out of that list. Each page gets a meta with its
	 * index, the title, the franchise id and the first section link. pageCount is filled in
	 * afterwards, since it is known only at the end: seven children split into three pages get
	 * indexes 0, 1 and 2, each with pageCount 3.
	 */
	static List createFranchiseGroups(SectionFragment fragment, FeedItem parentGroup, List sidebarGroups) {
		List<Group> franchiseGroups = new ArrayList<>();
		List<FeedItem> remainingItems = new ArrayList<>(parentGroup.items);
		for (FeedItem item : parentGroup.items) {
			if (fragment.flipboardManager.user.isItemMuted(item, fragment.section.tocSection.remoteid)) {
				remainingItems.remove(item);
			}
			item.parentGroup = parentGroup;
		}
		int pageIndex = 0;
		while (!remainingItems.isEmpty()) {
			Group group = Grouper.createGroup(fragment.section, remainingItems, sidebarGroups, Collections.EMPTY_LIST,
					fragment.getViewWidth(), fragment.getViewHeight(), true);
			if (group != null) {
				GroupFranchiseMeta meta = new GroupFranchiseMeta(parentGroup);
				meta.title = parentGroup.title;
				meta.franchiseId = parentGroup.franchiseId;
				if (parentGroup.sectionLinks != null && parentGroup.sectionLinks.size() > 0) {
					FeedSectionLink link = parentGroup.sectionLinks.get(0);
					meta.sectionRemoteId = link.remoteid;
					meta.sectionTitle = link.title;
				}
				meta.pageIndex = pageIndex;
				pageIndex++;
				group.franchiseMeta = meta;
				franchiseGroups.add(group);
			}
		}
		Iterator<Group> iterator = franchiseGroups.iterator();
		while (iterator.hasNext()) {
			iterator.next().franchiseMeta.pageCount = franchiseGroups.size();
		}
		return franchiseGroups;
	}

	static FlipTransitionViews$HopTask clearHopTask(SectionFragment fragment) {
		fragment.hopTask = null;
		return null;
	}

	static boolean markPagesAdded(SectionFragment fragment) {
		fragment.pagesAdded = true;
		return true;
	}

	static boolean markNeedsRestore(SectionFragment fragment) {
		fragment.needsRestore = true;
		return true;
	}

	/**
	 * Observer callback from flipViews. A finished flip posts its follow-up work. Idle flips sync
	 * currentViewIndex from the view, prefetch nearby pages, show hints and, for tabbed sections,
	 * mark the last page read after a delay. A flip past the end asks the section for more items.
	 */
	@Override
	public final void update(Object sender, Object msg, Object data) {
		FlipTransitionViews.Message message = (FlipTransitionViews.Message) msg;
		FlipTransitionBase.Direction direction = (FlipTransitionBase.Direction) data;
		if (message == FlipTransitionViews.Message.FLIP_FINISHED) {
			// The index and running flip count are captured now because the posted runnable runs
			// later, when both may have changed.
			int index = this.currentViewIndex;
			int runningFlips = getFlipViews().getRunningFlips();
			flipboardManager.post(new SectionFragment$21(this, runningFlips, index, direction));
			HintManager.instance.logHintAction("layoutViewFlips");
		} else if (message == FlipTransitionViews.Message.FLIP_WILL_COMPLETE) {
			flipboardManager.post(new SectionFragment$22(this));
		} else if (message == FlipTransitionViews.Message.FLIPS_IDLE) {
			int index = this.currentViewIndex = flipViews.getCurrentViewIndex();
			FlipboardManager.instance.post(new SectionFragment$23(this));
			prefetchItems(this.currentViewIndex, groups);
			if (markLastPageRead && index == groups.size() - 1) {
				// The config value is in seconds; 1.5 gives 1500 ms, and 0 falls back to 500 ms.
				int delay = (int) (flipboardManager.getConfig().MarkLastPageReadDelay * 1000.0F);
				int delayMillis = delay == 0 ? 500 : delay;
				flipboardManager.postDelayed((long) delayMillis, (Runnable) new SectionFragment$24(this));
			}
			HintManager.instance.showTabHints(hintListener);
			SectionPage page = (SectionPage) flipViews.getPage(flipViews.getCurrentViewIndex());
			if (page != null) {
				page.showHints();
			}
		} else if (message == FlipTransitionViews.Message.FLIP_NEXT_TO_LOAD_MORE) {
			section.loadMore(true, (String) null, (Bundle) null);
			setLoading(true);
			if (FlipboardApplication.instance.isPhone()) {
				// On phones the flip is reset, so the user stays on the last real page while more
				// items load.
				flipViews.resetFlip();
			}
		}
	}

	public SectionFragment() {
		// setRetainInstance(true) is invoked in the constructor, before any lifecycle callback
		// runs.
		setRetainInstance(true);
		// The instance is retained, so groups and the item lists outlive the views; onCreateView
		// rebuilds pages from them.
		addingPages = new AtomicBoolean();
		audioManager = flipboardManager.getAudioManager();
	}

	/**
	 * Acts only while interaction is allowed, no flips are running and the activity is resumed;
	 * otherwise it returns false. In debug mode a long press on an item view adds a developer
	 * options dialog to the share sheet. The press is consumed, with haptic feedback only when the
	 * share fragment was created.
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean result = false;
		FlipTransitionBase flipBase = getFlipViews();
		if (!flipboardManager.isInteractionBlocked() &&
				flipBase != null && flipBase.getRunningFlips() <= 0) {
			FlipboardActivity activity = (FlipboardActivity) getActivity();
			if (activity != null && activity.resumed) {
				FLAlertDialog alertDialog = null;
				if (FlipboardManager.instance.debugMode) {
					FlipTransitionViews views = getFlipViews();
					if (view instanceof ItemView) {
						alertDialog = new FLAlertDialog$Builder(getActivity())
								.setItems(new String[] {
										"JSON Explorer",
										"Redo page and print scores to device log",
										"Get score for current box",
										"Remeasure current page",
										"Pick layout",
										"Check duplicates",
								},
								new SectionFragment$48(this, views, view)).materialBuilder.create();
					}
				}
				ItemShareOptionsFragment shareFragment = ItemShareOptionsFragment.newInstance(
						section, ((ItemView) view).getItem(), UsageEvent.SocialActionNavFrom.layout, alertDialog);
				if (shareFragment != null) {
					shareFragment.showIfActivityVisible(activity, "item_share_options");
					activity.getContentView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds the fragment with its launch settings stored in the arguments bundle. hintType goes
	 * straight onto the field instead of into the arguments, so only this instance carries it.
	 */
	public static SectionFragment newInstance(
			String sectionId,
			boolean beginSessionOnFragmentResume,
			boolean launchedFromSamsung,
			boolean launchedBySstream,
			SectionFragment$FLipHintType hintType,
			int initialPageIndex,
			Bundle discoveryExtra
	) {
		SectionFragment fragment = new SectionFragment();
		Bundle args = new Bundle();
		args.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
		args.putBoolean("launched_by_sstream", launchedBySstream);
		args.putString("extra_section_id", sectionId);
		args.putBoolean("extra_begin_session_on_fragment_resume", beginSessionOnFragmentResume);
		args.putBundle("extra_content_discovery_from_source", discoveryExtra);
		args.putInt("extra_initial_page_index", initialPageIndex);
		fragment.hintType = hintType;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// A null saved state is replaced by pendingState before the superclass sees it, so a state
		// handed over by hand is restored like a system one.
		if (savedInstanceState == null) {
			if (pendingState != null) {
				savedInstanceState = pendingState;
				pendingState = null;
			}
		}

		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		String sectionId = extras.getString("extra_section_id");
		// The section must already be known to the user; if it is not, the activity is finished
		// and none of the lists are created.
		section = FlipboardManager.instance.user.findSection(sectionId);
		beginSessionOnResume = extras.getBoolean("extra_begin_session_on_fragment_resume", true);
		launchedFromSamsung = extras.getBoolean("extra_launched_from_samsung") || extras.getBoolean("launched_by_sstream");
		appStateObserver = new SectionFragment$1(this);
		AppStateHelper.getInstance().addObserver(appStateObserver);
		if (section == null) {
			getActivity().finish();
		} else {
			initialPageIndex = extras.getInt("extra_initial_page_index", -1);
			// A section with a pending reload drops its items and fetches again, so stale items
			// are never grouped.
			if (section.pendingReload != null) {
				section.resetLoad();
				section.setItems((List) null);
				section.fetchUpdate(false, (Callback) null, (Bundle) null);
			}
			FlipboardManager$RootScreenStyle rootScreenStyle = FlipboardManager.instance.getRootScreenStyle();
			isTabStyle = section.isTabbed() && rootScreenStyle == FlipboardManager$RootScreenStyle.TAB;
			section.holdUpdates = false;
			initialDensityOverride = section.getDensityOverride();

			// Created here instead of in the constructor, so they exist only when the section was
			// found.
			groups = new ListSingleThreadWrapper<>(new ArrayList<>(50));
			knownItems = new ListSingleThreadWrapper<>(new ArrayList<>(50));
			pendingItems = new ListSingleThreadWrapper<>(new LinkedList<>());
			ungroupedItems = new ListSingleThreadWrapper<>(new LinkedList<>());
			sidebarGroups = new ListSingleThreadWrapper<>(new CopyOnWriteArrayList<>());

			shouldMarkRead = section.isTabbed() || section.autoMarkRead;
			markLastPageRead = section.isTabbed();

			List<FeedItem> items = section.items;
			// Copied so later changes to section.items cannot affect this loop.
			items = items != null ? new ArrayList<>(items) : Collections.<FeedItem>emptyList();

			for (FeedItem item : items) {
				knownItems.add(item);

				// Items without an id are remembered in knownItems but never grouped.
				if (item.id != null) {
					addUngroupedItem(item);
				}
			}

			// Restore order matters: the index is set first, the app cover goes in as page 0 for
			// tab style, and then each valid restored group is appended. Its items are removed
			// from ungroupedItems so they are not grouped twice, and a matching sidebar group is
			// removed so it is not placed again.
			if (savedInstanceState != null) {
				setCurrentIndex(savedInstanceState.getInt("current_view_index"));

				@SuppressWarnings("unchecked")
				ArrayList<Group> restoredGroups = savedInstanceState.getParcelableArrayList("grouped_items");
				if (isTabStyle) {
					sectionGroup = Grouper.createAppCoverGroup(section);
					addGroup(sectionGroup);
				}
				for (Group group : restoredGroups) {
					if (!group.isValid()) {
						Log.mainLog.warn("Restored group is not valid, skipping");
					} else {
						addGroup(group);
						removeGroupItems(group);
						if (group.sidebarGroup != null) {
							for (SidebarGroup grp : sidebarGroups) {
								if (grp.samePage(group.sidebarGroup)) {
									sidebarGroups.remove(grp);
									break;
								}
							}
						}
					}
				}
			}

			// Removed again in onDestroy, since the retained fragment outlives its views.
			sectionObserver = new SectionFragment$2(this);
			section.addObserver(sectionObserver);

			discoveryExtras = getArguments().getBundle("extra_content_discovery_from_source");
			if (discoveryExtras != null) {
				sponsoredCampaign = discoveryExtras.getString("sponsoredCampaign");
				if (sponsoredCampaign != null) {
					discoveryExtras.remove("sponsoredCampaign");
				}
				if (discoveryExtras.containsKey("source")) {
					navFrom = UsageHelper.mapSectionNavFrom(discoveryExtras.getString("source"));
				}
			}
			// A pending first launch takes precedence over a third-party launch, which takes
			// precedence over the discovery source.
			if (BundledHomeFeedOnboarding.isFirstLaunchPending()) {
				navFrom = UsageEvent.SectionNavFrom.first_time_startup.name();
			} else if (launchedFromSamsung) {
				navFrom = UsageEvent.SectionNavFrom.samsung_my_magazine.name();
			}
			if (!FlipboardUtil.isUpgradeCheckDisabled() && NetworkManager.instance.isConnectedWifi()) {
				((FlipboardActivity) getActivity()).forceUpgradeCheck();
			}

			// show "Follow @Flipboard" dialog for @flipboard-curated content
			if (flipboardManager.getConfig().enableFollowFlipboardOnServiceDialog) {
				ConfigService service = flipboardManager.getConfigService(section.tocSection.service);
				if (service.flipboardCompanyAccountUserId != null) {
					if (SocialHelper.shouldShowFollowPrompt(service)) {
						SocialHelper.showFollowDialog((FlipboardActivity) getActivity(), service);
					}

					// The share count goes up on every visit to such a service, whether or not the
					// prompt was shown.
					SocialHelper.incrementShareCount(service.id);
				}
			}
		}
	}

	/**
	 * The swipe-up hint runs only when its test is on and the section was opened from one of
	 * HintManager's skipped channels; hintListener is created here because update() and
	 * beginSession pass it to HintManager.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Schedule swipe up hint
		swipeUpHintShown = SwipeUpHintTest.shouldShowSwipeUpHint() && discoveryExtras != null &&
				HintManager.skippedChannels.contains(discoveryExtras.getString("source"));
		if (swipeUpHintShown) {
			HintManager.instance.showSwipeUpHint(getActivity(), section.tocSection.remoteid);
		}

		hintListener = new SectionFragment$3(this);
	}

	/**
	 * Submits one profile-view event for profile sections only. The type depends on whether a
	 * sidebar group whose id contains "magazine" or "contributor" has any items, and on whether
	 * the profile is the user's own: for example, the user's own profile with a magazines group of
	 * three items gives "self_with_magazines". The source is matched to an enum name first, then
	 * by the three aliases below, and is left out when nothing matches.
	 */
	final void trackProfileShown() {
		if (!section.isProfileSection() || viewEvent != null) {
			return;
		}
		viewEvent = UsageEvent.create(UsageEvent.EventAction.show_user_profile, UsageEvent.EventCategory.section);
		viewEvent.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid);
		boolean hasMagazines = false;
		if (section.sidebarGroups != null) {
			for (SidebarGroup sidebarGroup : section.sidebarGroups) {
				if (sidebarGroup.groupId.contains("magazine") || sidebarGroup.groupId.contains("contributor")) {
					if (sidebarGroup.getItems().size() > 0) {
						hasMagazines = true;
						break;
					}
				}
			}
		}
		String type;
		if (hasMagazines) {
			if (section.isOwnProfile()) {
				type = "self_with_magazines";
			} else {
				type = "other_with_magazines";
			}
		} else {
			if (section.isOwnProfile()) {
				type = "self_without_magazines";
			} else {
				type = "other_without_magazines";
			}
		}
		viewEvent.set(UsageEvent.CommonEventData.type, type);

		Bundle extras = getArguments();
		Bundle discoveryExtras = extras.getBundle("extra_content_discovery_from_source");
		String source = discoveryExtras != null ? discoveryExtras.getString("source") : null;
		UsageEvent.SectionNavFrom navFrom = null;
		for (UsageEvent.SectionNavFrom sectionNavFrom : UsageEvent.SectionNavFrom.values()) {
			if (sectionNavFrom.toString().equals(source)) {
				navFrom = sectionNavFrom;
				break;
			}
		}
		if (navFrom == null) {
			if ("masthead".equals(source)) {
				navFrom = UsageEvent.SectionNavFrom.fast_section_switcher;
			} else if ("contentGuide".equals(source)) {
				navFrom = UsageEvent.SectionNavFrom.content_guide;
			} else if ("sectionItem".equals(source)) {
				navFrom = UsageEvent.SectionNavFrom.content_guide_brick;
			}
		}

		if (navFrom != null) {
			viewEvent.set(UsageEvent.CommonEventData.nav_from, navFrom);
		}
		viewEvent.submit();
	}

	/**
	 * Takes a restored page's items out of ungroupedItems. A franchise page removes only its
	 * franchise item if that item was ungrouped; otherwise each item is removed, and list items
	 * remove the items they were built from instead of themselves.
	 */
	private void removeGroupItems(Group group) {
		if (group.franchiseMeta == null || !ungroupedItems.remove(group.franchiseMeta.item)) {
			for (FeedItem item : group.items) {
				if (item.isType("list")) {
					ungroupedItems.removeAll(item.referredByItems);
				} else {
					ungroupedItems.remove(item);
				}
			}
		}
	}

	/**
	 * Puts the profile page at index 0: a cover-only group on phones, and a group sized to the
	 * view on tablets. It does nothing while the app is restoring. When page 0 already holds a
	 * profile page item, group 0 and the first page are replaced, so group and page counts stay
	 * equal; otherwise both lists get a new first entry. The view then jumps to the profile page.
	 */
	final void insertGroupedPage() {
		FlipboardManager manager = FlipboardManager.instance;
		if (FlipboardManager.isRestoring()) {
			return;
		}
		if (FlipboardApplication.instance.isPhone()) {
			nextGroup = Grouper.createProfileCoverGroup(section);
		} else {
			nextGroup = Grouper.createProfileGroup(section, getViewWidth(), getViewHeight());
		}
		if (nextGroup != null) {
			boolean hasProfileGroup = false;
			if (!groups.isEmpty()) {
				Group group = groups.get(0);
				List<FeedItem> items = group.items;
				int size = items.size();
				for (int i = 0; i < size && !hasProfileGroup; i++) {
					hasProfileGroup = items.get(i).isType("synthetic-client-profile-page");
				}
			}
			if (hasProfileGroup) {
				groups.remove(0);
			}
			addGroupAt(0, nextGroup);
			Group group = nextGroup;
			SectionPage page = SectionViewAdapter.getPageForGroup((FlipboardActivity) getActivity(), section, group, itemDisplayedCounter, this, this, navFrom);
			if (section.hasCustomHeader()) {
				page.applyCustomHeader();
			}
			page.setScrubber(scrubber);
			page.setIsOpenedFromThirdParty(launchedFromSamsung);
			page.updateHeader();
			page.applyItems();
			FlipTransitionViews views = getFlipViews();
			if (views != null) {
				if (hasProfileGroup) {
					views.replaceFirstPage(page);
				} else {
					views.addPage(0, page, null);
				}
				views.setCurrentViewIndex(0);
			}
		}
	}

	/**
	 * Only the preselected marker is recorded for muted items. An item is already placed when a
	 * page holds it, or holds it as a franchise item, and is a duplicate when it is already
	 * waiting; either way it is not added again. Such repeats are reported: sampled performance
	 * events in release builds, saved exceptions in debug. New items are queued only with a listed
	 * type and when ItemUtil accepts them.
	 */
	private void addUngroupedItem(FeedItem item) {
		if (item.preselected) {
			preselectedItem = item;
		}

		if (flipboardManager.user.isItemMuted(item, section.tocSection.remoteid)) {
			return;
		}
		boolean seen = false;
		for (Group group : groups) {
			if (group.items.contains(item)) {
				seen = true;
			} else if (group.franchiseMeta != null &&
					group.franchiseMeta.item != null &&
					group.franchiseMeta.item.equals(item)) {
				seen = true;
			}
		}
		boolean duplicate = ungroupedItems.contains(item);
		if (duplicate) {
			templateLog.warn("Duplicate item in ungrouped items: %s", item);
		}
		boolean known = seen || duplicate;
		if (!known) {
			if (item.type != null && sectionItemTypes.contains(item.type.toLowerCase()) && ItemUtil.isValid(item)) {
				ungroupedItems.add(item);
			}
		}
		if (known) {
			if (!FlipboardManager.instance.debugMode && FlipboardUsageManager.shouldSamplePerformance()) {
				FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "SectionFragment_duplicate_items_detected");
			}
			if (FlipboardManager.instance.debugMode) {
				ExceptionHandler.saveException(new IllegalStateException("Duplicates detected"), new SectionFragment$12(this, seen, duplicate));
			}
		}
	}

	/**
	 * Does nothing when detached; otherwise logs the acceptance, then sends the request with the
	 * magazine target and invite token.
	 */
	final void acceptInvite(Invite invite) {
		FlipboardActivity activity = (FlipboardActivity) getActivity();
		if (activity != null) {
			UsageEvent.create(UsageEvent.EventAction.accept_contributor_invite, UsageEvent.EventCategory.general)
					.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
					.set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
					.submit();
			new Flap$AcceptContributorInviteRequest(this.flipboardManager, FlipboardManager.instance.user).accept(invite.magazineTarget, invite.inviteToken,
					new SectionFragment$13(this, activity, invite)
			);
		}
	}

	/**
	 * Merges a new item list into the pages. With newSection false (load more) the list is
	 * expected to extend knownItems, so only the part after the shared prefix is queued. With
	 * newSection true (refresh) the fragment either rebuilds everything below page 0 or keeps the
	 * old pages and opens a gap before them. knownItems always ends up equal to the list received.
	 */
	final void processNewItems(List<FeedItem> items, boolean newSection) {
		FlipboardManager.markTiming("processNewItems");
		if (this.syntheticItems != null) {
			// callers that pass the synthetic items already (the debug refresh, the reprocessing
			// for a new cover item, the rebuild after a gap) do not get them twice
			List<FeedItem> missing = new ArrayList<>(this.syntheticItems);
			missing.removeAll(items);
			items.addAll(0, missing);
		}
		// For profile sections the profile page is rebuilt, and the first item is left out of
		// grouping when that page already shows it.
		if (newSection && section.isProfileSection() && !items.isEmpty()) {
			FeedItem coverItem = items.get(0);
			insertGroupedPage();
			if (nextGroup != null && nextGroup.items.contains(coverItem)) {
				items.remove(coverItem);
			}
		}

		dismissFetchProgress();
		// Both flags are copied and cleared before branching, so the next fetch starts clean
		// whatever path this one takes.
		boolean reloadRequested = this.reloadRequested;
		boolean refreshPending = this.refreshPending;
		this.refreshPending = false;
		this.reloadRequested = false;
		if (!newSection) {
			// Finds the first position where the lists differ. With knownItems [A, B, C] and items
			// [A, B, C, D, E] it stops at 3 and queues D and E. A mismatch is reported and the
			// rest of the list is offered anyway; addUngroupedItem then skips any item already
			// placed.
			int i = 0;
			while (i < knownItems.size() && i < items.size()) {
				if (!knownItems.get(i).equals(items.get(i))) {
					if (FlipboardManager.instance.debugMode) {
						ExceptionHandler.saveException(new IllegalStateException("Mismatch between known items and new items"), new FlCrashListener());
					} else {
						FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "SectionFragment_mismatch_in_load_more");
					}
					break;
				}
				i++;
			}

			if (i < items.size()) {
				boolean hasNewItems = false;
				for (FeedItem item : items.subList(i, items.size())) {
					// Items without an id, hidden items and section covers are never queued.
					if (item.id != null && !section.isHidden(item) && !item.isSectionCover()) {
						addUngroupedItem(item);
						hasNewItems = true;
					}
				}

				if (hasNewItems) {
					// Deferred work runs once new items exist; the list is copied and cleared
					// first, so anything added to it during the run, as insertAd does when items
					// are still short, waits for the next batch.
					if (pendingRunnables != null) {
						ArrayList<Runnable> runnables = new ArrayList<>(pendingRunnables);
						pendingRunnables.clear();
						for (Runnable runnable : runnables) {
							runnable.run();
						}
					}

					FlipboardManager.markTiming("SectionFragment:needMorePages");
					boolean addedPages = false;
					// More pages are added when fewer than three remain after the current one: 10
					// pages with the user on index 7 leaves 2, so three are added.
					if (flipViews != null && (groups.size() - 1 - currentViewIndex) < 3) {
						addPages(3, false, true);
						addedPages = true;
					}
					if (!addedPages) {
						setLoading(false);
					}
				}
			} else if (reloadRequested) {
				// A user-asked reload that brought nothing new shows a toast only in debug mode.
				if (FlipboardManager.instance.debugMode) {
					FlipboardActivity activity = (FlipboardActivity) getActivity();
					activity.getToast().show(0, activity.getString(R.string.section_up_to_date) + " oops");
				}
			}
		} else {
			if (pendingRunnables != null) {
				pendingRunnables.clear();
			}
			// Whether the new items start with items that are already known
			boolean allKnown = true;
			int i = 0;
			while (i < items.size() && allKnown) {
				FeedItem item = items.get(i);
				allKnown = knownItems.contains(item);
				i++;
			}

			if (!(items.size() == knownItems.size() & allKnown)) {
				if (!groups.isEmpty() && flipViews != null) {
					// Check if first group is a profile or first run page
					List<FeedItem> firstItems = groups.get(0).items;
					boolean hasProfileGroup = firstItems != null && !firstItems.isEmpty() ? firstItems.get(0).isProfileCover() : false;

					boolean replacePages = false;
					// Pages are rebuilt in place only when the user is on page 0 and that page is
					// a cover, app cover or profile page; on any other page the old content stays
					// behind a gap so the visible page does not change under the user.
					if (currentViewIndex == 0) {
						if (section.hasCoverPage()) {
							replacePages = true;
						} else {
							Group firstGroup = groups.get(0);
							boolean isAppCover = !firstGroup.items.isEmpty() && firstGroup.items.get(0).isAppCover();
							if (isAppCover || hasProfileGroup) {
								replacePages = true;
							}
						}
					}

					// Everything after page 0 is removed from groups and flipViews together, to
					// keep them the same size, and all new items except section covers are queued
					// again.
					if (replacePages) {
						FeedItem coverItem = section.coverItem;
						if (coverItem != null && !coverItem.equals(sectionCoverItem)) {
							rebuildCoverPage();
						}
						// blow everything away below the first page
						groups.subList(1, groups.size()).clear();
						while (flipViews.getNumberOfPages() > 1) {
							flipViews.removePageAt(1);
						}
						// the removed pages' sidebar groups (the education page) are placed again
						sidebarGroups.clear();
						if (section.sidebarGroups != null) {
							sidebarGroups.addAll(section.sidebarGroups);
						}

						ungroupedItems.clear();
						for (FeedItem item : items) {
							if (!item.isSectionCover()) {
								addUngroupedItem(item);
							}
						}
					} else {
						// Gap mode: the old pages stay, refreshed items wait in pendingItems, and
						// gapIndex starts at 0. Each page that addPages inserts at or before it
						// pushes it up. With two new pages at indexes 0 and 1 it becomes 2, and
						// tryNukeOldPages later removes pages 2 and on. holdUpdates stops the
						// section from pushing more changes meanwhile.
						if (section.hasCoverPage()) {
							groups.remove(0);
							flipViews.removePageAt(0);
						}
						pendingItems.addAll(items);
						ungroupedItems.clear();
						if (!reloadRequested) {
							needsScrollToTop = true;
						}
						gapIndex = 0;
						hasGap = true;
						section.holdUpdates = true;
					}
				} else {
					// With no pages or no view yet, the queue is just rebuilt from the new list.
					ungroupedItems.clear();
					for (FeedItem item : items) {
						addUngroupedItem(item);
					}
				}

				// Old ad pages are dropped and the ad position reset before new pages are built,
				// since ad placement counts pages.
				dismissAllAdPages();
				// Pages beyond the first three are preloaded unless the feed is unchanged and the
				// user is on page 0.
				addPages(3, reloadRequested, allKnown && currentViewIndex == 0 ? false : true);
			}
			// An unchanged feed after a user refresh either rebuilds the cover, when the section's
			// cover item changed, or reports that the section is up to date.
			if (allKnown && refreshPending) {
				FeedItem coverItem = section.coverItem;
				if (coverItem != null && !coverItem.equals(sectionCoverItem)) {
					rebuildCoverPage();
				} else {
					FlipboardActivity activity = (FlipboardActivity) getActivity();
					if (activity != null) {
						activity.getToast().show(0, activity.getString(R.string.section_up_to_date));
					}
				}
			}
		}
		knownItems.clear();
		knownItems.addAll(items);
	}

	/**
	 * Refreshes when the section has new items; otherwise flips back to the first page.
	 */
	public void onBackToTopClicked(View view) {
		if (flipViews != null && flipViews.getFlippableViews() != null) {
			if (section.hasNewItems) {
				refreshSection();
			} else {
				getFlipViews().flipToStart();
			}
		}
	}

	/**
	 * Runs only when the swipe-up hint was shown. The hint view is removed and the stored counter
	 * goes down by one, never below 0, so the hint appears a limited number of times.
	 */
	private void decrementSwipeUpCount() {
		if (swipeUpHintShown) {
			HintManager hintManager = HintManager.instance;
			if (hintManager.swipeUpHintLayout != null) {
				hintManager.swipeUpHintLayout.removeSelf();
				hintManager.swipeUpHintLayout = null;
			}
			int count = flipboardManager.preferences.getInt("swipe_up_section_detail_count", 0);
			if (count != 0) {
				SharedPreferences.Editor editor = flipboardManager.preferences.edit();
				count--;
				editor.putInt("swipe_up_section_detail_count", count).commit();
			}
		}
	}

	/**
	 * Ad pages are not saved, so the saved index is moved back by one for each ad page at or
	 * before the current page. For [C0, Ad, C1, C2] with index 3 the saved list is [C0, C1, C2]
	 * with index 2, which is still C2. An ad page after the current one leaves the index
	 * unchanged.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		ArrayList<Group> groupsToSave = new ArrayList<Group>(groups);
		int index = currentViewIndex;
		// Ad groups are not saved.
		int orig = 0;
		for (Iterator<Group> iterator = groupsToSave.iterator(); iterator.hasNext();) {
			Group group = iterator.next();
			if (group instanceof Group$AdGroup) {
				iterator.remove();
				if (orig <= index) {
					if (index > 0) {
						index--;
					}
				}
			} else {
				orig++;
			}
		}
		outState.putInt("current_view_index", index);
		outState.putParcelableArrayList("grouped_items", groupsToSave);
	}

	/**
	 * Bus subscriptions are tied to the fragment, so they end with it. With no groups yet, a
	 * loading page is shown, and pages are added at once when the section is loaded. Otherwise a
	 * fetch starts if the last update is over 600000 ms (10 minutes) old, or else the fragment
	 * waits on the section's item stream. Retained groups are rebuilt with only the current page
	 * built straight away and the rest queued.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		detailActivitySnapshotBus.subject.compose(BindTransformer.forFragment(this)).subscribe(new SectionFragment$14(this));

		flipboardManager.user.messageBus.subject.compose(BindTransformer.forFragment(this)).subscribe(new SectionFragment$15(this));

		// A missing section yields no view, matching onCreate, which finished the activity.
		if (section == null) {
			return null;
		}

		FlipboardManager.instance.crashInfo.lastSectionId = section.tocSection.remoteid;
		Context context = inflater.getContext();
		// flipViews is the root view itself; getFlipViews depends on that by casting getView().
		flipViews = new SectionTabletView(context, this);
		flipViews.addObserver(this);

		flipViews.setOnTouchListener(new SectionFragment$16(this));

		if (isTablet) {
			scrubber = (SectionScrubber) View.inflate(context, R.layout.section_scrubber, null);

			String service = section.tocSection.service;
			if (service != null && service.equals("nytimes")) {
				scrubber.useAlternateStyle();
			}

			SectionScrubber scrubberView = scrubber;
			User user = flipboardManager.user;
			// On tablets the scrubber's compose button is visible only when the user is logged in;
			// otherwise it is invisible but still takes up space.
			boolean show = flipboardManager.isLoggedIn();
			FlipboardManager manager = FlipboardManager.instance;
			FlipboardManager.markTiming("SectionScrubber:showCompose");
			if (show) {
				scrubberView.composeButton.setVisibility(View.VISIBLE);
			} else {
				scrubberView.composeButton.setVisibility(View.INVISIBLE);
			}
			scrubber.setScrubberListener(this);
			scrubber.refresh();
			container.addView(scrubber);
		}

		if (groups.isEmpty()) {
			if (isTabStyle) {
				sectionGroup = Grouper.createAppCoverGroup(section);
			}
			showLoadingPage();
			setLoading(true);
			if (section.isLoaded()) {
				addPages(2, false, false);
			} else if ((SystemClock.elapsedRealtime() - section.lastUpdated) > 600000L) {
				section.fetchUpdate(false, (Callback) null, (Bundle) null);
			} else {
				Observable observable = section.getItemsObservable();
				SectionFragment$18 delaySelector = new SectionFragment$18(this);
				Observable.create(new OnSubscribeDelaySubscriptionWithSelector(observable, delaySelector))
						.subscribe(new SectionFragment$17(this));
			}
			trackProfileShown();
			setScrubberPages(1);
		} else {
			// Clamps a restored index to the last page: index 12 with 10 groups becomes 9.
			setCurrentIndex(Math.min(currentViewIndex, groups.size() - 1));

			Group group = groups.get(currentViewIndex);
			int index = currentViewIndex;
			// An ad group at the current index shows as an ad page when its asset is loaded;
			// otherwise the next content group is shown instead and index moves on to it.
			if (group instanceof Group$AdGroup) {
				FLAdManager$AdAsset asset = ((Group$AdGroup) group).adAsset;
				SectionPage page = new SectionAdPage(context, group, section, navFrom, asset.ad);
				if (asset.asset != null) {
					AdItemView adItemView = (AdItemView) View.inflate(context, R.layout.ad_item_view, null);
					int viewWidth = AndroidUtil.getScreenWidth();
					FragmentActivity activity = getActivity();
					boolean debugBuild = flipboardManager.debugMode;
					adItemView.loadAsset(asset, viewWidth, AndroidUtil.getDisplayHeight(activity));
					adItemView.setVideoInfo(asset.ad.video_info);
					page.addItemView(adItemView);
					page.isAdPage = true;
					page.updateHeader();
					page.applyItems();
					flipViews.addPage(-1, page, null);
				} else {
					// Couldn't create ad view, use regular content instead.
					index++;
					Group contentGroup = groups.get(index);
					SectionPage contentPage = SectionViewAdapter.getPageForGroup((FlipboardActivity) context, section, contentGroup, itemDisplayedCounter, this, this, navFrom);
					contentPage.setScrubber(scrubber);
					contentPage.setIsOpenedFromThirdParty(launchedFromSamsung);
					contentPage.updateHeader();
					contentPage.applyItems();
					flipViews.addPage(-1, contentPage, null);
				}
			} else {
				// The current content page is built now through its child generator, so the user
				// sees it before the other pages.
				FlippingContainer.ChildGenerator childGenerator = new SectionFragment$19(this, context, group);
				View view = childGenerator.createView();
				if (view != null) {
					flipViews.addPage(-1, view, childGenerator);
				}
			}

			int initialIndex = currentViewIndex;
			setScrubberPages(groups.size());
			setScrubberPosition(currentViewIndex);
			ArrayList<Group> groupedItems = new ArrayList<>(groups);
			// The other pages are built later from a copy of groups, because groups may change
			// before that work runs.
			FlipboardManager.instance.runNamed("SectionFragment:onCreateView:!groupedItems.isEmpty()", new SectionFragment$20(this, groupedItems, index, context, initialIndex));
		}

		return flipViews;
	}

	@Override
	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);

		// On tablets the scrubber is kept above the pages and hidden while an ad page is showing.
		if (isTablet) {
			scrubber.bringToFront();
			if (flipViews.getPage(flipViews.getCurrentViewIndex()) instanceof SectionAdPage) {
				scrubber.setVisibility(View.INVISIBLE);
			} else {
				flipViews.getPage(flipViews.getCurrentViewIndex());
				scrubber.setVisibility(View.VISIBLE);
			}
		}
		// A preselected item opens in the detail screen as soon as the view exists, and is cleared
		// so it opens only once. Metered magazine items use DetailActivity; others use the variant
		// that stays on rotation.
		if (preselectedItem != null) {
			MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(getActivity(), preselectedItem);
			boolean useDetailNoSwipe = preselectedItem.sourceMagazineURL != null && accessType != MeteringHelper$AccessType.NONE;
			Intent intent = new Intent(getActivity(), useDetailNoSwipe ? DetailActivity.class : DetailActivityStayOnRotation.class);
			intent.putExtra("extra_content_discovery_from_source",
					discoveryExtras != null ? discoveryExtras : defaultExtras);
			if (adManager != null) {
				intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
			}
			intent.putExtra("extra_item_ids", new String[]{preselectedItem.id});
			decrementSwipeUpCount();
			startDetailActivity(intent, preselectedItem, null);
			preselectedItem = null;
		}
	}

	/**
	 * The flip count is banked before flipViews is dropped, since a retained fragment gets a new
	 * view later. The time of this view is stored under "last_viewed_" plus the section id.
	 */
	@Override
	public final void onDestroyView() {
		if (flipViews != null) {
			flipViews.removeObserver(this);
			flipViews.setOnTouchListener(null);
			// Accumulate the number of flips while this fragment's views are active
			flipCount += flipViews.flips;
			flipViews = null;
		}

		if (adManager != null && adObserver != null) {
			adManager.removeObserver(adObserver);
			adObserver = null;
		}
		if (section != null) {
			section.holdUpdates = false;
			section.lastViewed = SystemClock.elapsedRealtime();
			flipboardManager.preferences.edit()
					.putLong("last_viewed_" + section.tocSection.remoteid, section.lastViewed)
					.apply();
		}

		super.onDestroyView();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The app-state, section and audio observers are removed and the ad manager is reset when
		// the fragment is destroyed (the fragment is retained, so its views may be made anew).
		AppStateHelper.getInstance().removeObserver(appStateObserver);
		// Each removal is null-checked, because onCreate may have stopped early for a missing
		// section.
		if (section != null && sectionObserver != null) section.removeObserver(sectionObserver);
		if (flipViews != null) {
			flipViews.removeObserver(this);
		}
		if (audioManager != null && audioObserver != null) audioManager.removeObserver(audioObserver);
		if (adManager != null) {
			if (adObserver != null) {
				adManager.removeObserver(adObserver);
				adObserver = null;
			}
			adManager.reset(-1, false);
		}
		if (scrubber != null) {
			scrubber.setScrubberListener(null);
		}
		// Ends any open visit with no override, which also clears navFrom.
		recordSectionExit((UsageEvent.SectionNavFrom) null);
	}

	/**
	 * Runs only while a visit is active. Layout time is exit minus entry minus paused time:
	 * entering at 1000, leaving at 61000 and being paused for 20000 gives 40000 ms. flip_count
	 * adds one for the first page. time_spent also adds active time from detail screens and is
	 * sent only when it lies between 0 and 43200000 ms (12 hours); otherwise a warning is logged.
	 * Counters are reset, so the next visit starts at zero.
	 */
	public final void recordSectionExit(UsageEvent.SectionNavFrom overrideNavFrom) {
		if (sessionActive.compareAndSet(true, false)) {
			exitTime = SystemClock.elapsedRealtime();
			accumulatePauseTime();
			long timeIn = (exitTime - enterTime) - pausedDuration;
			pausedDuration = 0;
			if (flipViews != null) {
				flipCount += flipViews.flips;
				flipViews.flips = 0;
			}
			UsageEvent event = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
					.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
					.set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
					.set(UsageEvent.CommonEventData.item_density_override, section.getDensityOverride())
					.set(UsageEvent.CommonEventData.sponsored_campaign, sponsoredCampaign)
					.set(UsageEvent.CommonEventData.nav_from, navFrom)
					.set(UsageEvent.CommonEventData.type, section.tocSection.feedType)
					.set(UsageEvent.CommonEventData.layout_time_spent, Long.valueOf(timeIn))
					.set(UsageEvent.CommonEventData.tap_count, Integer.valueOf(tapCount))
					.set(UsageEvent.CommonEventData.number_items, Integer.valueOf(itemDisplayedCounter.get()))
					.set(UsageEvent.CommonEventData.flip_count, Integer.valueOf(flipCount + 1));
			tapCount = 0;
			itemDisplayedCounter.set(0);
			flipCount = 0;
			timeIn = timeIn + activeTimeMillis;
			if (timeIn <= 43200000L && timeIn >= 0L) {
				event.set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeIn));
			} else {
				Log.mainLog.warn("time_spent in section is too high/low to be accurate");
				FlipboardUsageManager
						.submitPerformance(UsageEvent.EventAction.unwanted, "invalid_time_spent_in_section");
			}
			activeTimeMillis = 0;

			if (Account.hasPaywall(section.tocSection.service)) {
				User user = FlipboardManager.instance.user;
				event.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(section.tocSection.service));
				event.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
			}
			event.submit();
			navFrom = overrideNavFrom != null ? overrideNavFrom.name() : null;
		}
	}

	/**
	 * Adds the time since onPause to pausedDuration; a pauseTime of 0 means there is no pause to
	 * add.
	 */
	private void accumulatePauseTime() {
		if (pauseTime > 0) {
			pausedDuration += (SystemClock.elapsedRealtime() - pauseTime);
			pauseTime = 0;
		}
	}

	/**
	 * A pause is timed only during an active visit, so time outside a visit never counts against
	 * it.
	 */
	@Override
	public final void onPause() {
		if (sessionActive.get()) {
			pauseTime = SystemClock.elapsedRealtime();
		}
		super.onPause();
	}

	/**
	 * A section the user no longer has, in either section list, finishes the activity before any
	 * session starts. The pause is then closed and, unless disabled, a session begins.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		Activity activity = getActivity();
		if (this.section != null) {
			User user = flipboardManager.user;
			Section section = this.section;
			if (!user.sections.contains(section) && !user.tempSections.contains(section) && activity != null) {
				activity.finish();
				return;
			}
		}

		accumulatePauseTime();

		if (beginSessionOnResume) {
			beginSession();
		}
	}

	/**
	 * Starts a visit once per active period. After a previous visit ended (exitTime above 0),
	 * being away longer than the configured seconds triggers a fetch. reloadRequested is set but
	 * refreshPending is not, so that automatic reload shows no "up to date" toast. Ads,
	 * impressions and hints start only when pages already exist.
	 */
	public final void beginSession() {
		if (section == null) {
			FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "section_null_in_being_session");
		} else if (this.sessionActive.compareAndSet(false, true)) {
			enterTime = SystemClock.elapsedRealtime();
			if (exitTime > 0 && (enterTime - exitTime) > FlipboardManager.instance.getConfig().AutomaticReloadMinimumTimeIntervalAway * 1000L
					&& section.fetchUpdate(false, (Callback) null, (Bundle) null)) {
				showFetchProgress();
				refreshPending = false;
				reloadRequested = true;
			}
			UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
					.set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
					.set(UsageEvent.CommonEventData.partner_id, section.tocSection.partnerId)
					.set(UsageEvent.CommonEventData.sponsored_campaign, sponsoredCampaign)
					.set(UsageEvent.CommonEventData.nav_from, navFrom)
					.set(UsageEvent.CommonEventData.item_density_override, section.getDensityOverride())
					.set(UsageEvent.CommonEventData.type, section.tocSection.feedType);
			if (Account.hasPaywall(section.tocSection.service)) {
				User user = FlipboardManager.instance.user;
				enterEvent.set(UsageEvent.CommonEventData.partner_paywall_status, user.getEntitlementStatus(section.tocSection.service));
				enterEvent.set(UsageEvent.CommonEventData.partner_paywall_access_level, user.getSubscriptionLevel(section.tocSection.service));
			}
			enterEvent.submit();
			if (flipViews != null && section.isLoaded() && !groups.isEmpty()) {
				int initialIndex = flipViews.getCurrentViewIndex();
				initAds(initialIndex);

				notifyImpressions(initialIndex);

				HintManager.instance.showTabHints(hintListener);
				SectionPage currentPage = (SectionPage) flipViews.getPage(flipViews.getCurrentViewIndex());
				if (currentPage != null) {
					currentPage.showHints();
				}
			}
		}
	}

	/**
	 * Shows a one-time contributor hint and removes the extra, so the same intent does not show it
	 * again.
	 */
	public static void showContributorHint(final FlipboardActivity activity, Intent intent) {
		if (intent.getBooleanExtra("show_contributor_hint", false)) {
			FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
			dialogFragment.message = Format.format(activity.getResources().getString(R.string.contributor_hint_message_format), intent.getExtras().getString("show_contributor_hint_magazine_name", activity.getString(R.string.default_magazine_name)));
			dialogFragment.setPositiveText(R.string.ok_button);
			dialogFragment.show(activity.getSupportFragmentManager(), "contribute_hint");
			intent.removeExtra("show_contributor_hint");
		}
	}

	/**
	 * Shows the new-magazine education once and removes its extra for the same reason.
	 */
	public static void showNewMagazineHint(final FlipboardActivity activity, Intent intent) {
		if (intent.getBooleanExtra("show_new_magazine_education", false)) {
			FLAlertDialogFragment dialogFragment = new FLAlertDialogFragment();
			dialogFragment.message = Format.format("%s\n\n%s", activity.getString(R.string.new_magazine_hint_first), activity.getString(R.string.new_magazine_hint_second));
			dialogFragment.setPositiveText(R.string.ok_button);
			dialogFragment.show(activity.getSupportFragmentManager(), "new_magazine_hint");
			intent.removeExtra("show_new_magazine_education");
		}
	}

	@Override
	@TargetApi(16)
	public void onClick(View view) {
		// Only views tagged with a FeedItem act; section covers do nothing.
		if (FlipboardManager.instance.isInteractionBlocked() || view == null || FlipboardManager.instance.isInteractionBlocked()) {
			return;
		}

		FeedItem item = (FeedItem) view.getTag();
		if (item == null || item.isSectionCover()) {
			return;
		}

		HintManager.instance.logHintAction("nanoTappedItem");

		// Ad clicks are tracked before navigation; a grouped ad reports the item's own click
		// values, and other ads report the ad's.
		if (item.flintAd != null) {
			if (item.flintAd.item.isGroup()) {
				FLAdManager.trackClick(item.clickValue,
						item.clickTrackingUrls);
			} else {
				FLAdManager.trackClick(item.flintAd.click_value,
						item.flintAd.click_tracking_urls);
			}
		}

		if (item.isSection() && item.section != null && item.section.remoteid != null) {
			ActivityUtil.openSection(
					(FlipboardActivity) this.getActivity(),
					new Section(item.getDetailSectionLink()),
					UsageEvent.SectionNavFrom.layout.name());
		} else if (item.isAlbum()) {
			Bundle extras = new Bundle();
			extras.putString("source", "item-album");
			extras.putString("originSectionIdentifier", this.section.tocSection.remoteid);
			SocialHelper.openDetail(item, (FlipboardActivity) this.getActivity(), extras);
		} else {
			openItem(item, view, false);
		}
	}

	/**
	 * Status items open a social card. On tablets, or with the detail_to_detail_on_phone
	 * preference, the detail screen gets the ids of all items on all pages in page order, so the
	 * user can swipe through them. Phone videos play directly with no detail intent. Other items
	 * open one detail screen whose class depends on metering.
	 */
	private void openItem(FeedItem item, final View view, boolean isContent) {
		if (item.isStatus()) {
			if (FlipboardApplication.instance.isTabletMode) {
				FeedItem primaryItem = view != null ? (FeedItem) view.getTag() : item.getPrimaryItem();
				SocialHelper.showSocialCard((FlipboardActivity) this.getActivity(), this.section, primaryItem, item, UsageEvent.SocialCardNavFrom.layout_item);
			} else {
				SocialHelper.showSocialCard(item, this.section, (FlipboardActivity) this.getActivity(), UsageEvent.SocialCardNavFrom.layout_item);
			}
		} else {
			Intent intent = null;

			if (FlipboardManager.instance.preferences.getBoolean("detail_to_detail_on_phone", false)
					|| FlipboardApplication.instance.isTabletMode) {
				intent = new Intent(this.getActivity(), DetailActivity.class);
				ArrayList<String> itemIds = new ArrayList<>();
				int groupIndex = 0;
				for (Group group : groups) {
					for (FeedItem itemInGroup : group.items) {
						// App covers, sections, statuses and items without a type are left out of
						// the id list.
						if (itemInGroup.type != null && !itemInGroup.isAppCover() && !itemInGroup.isSection() && !itemInGroup.isStatus()) {
							if (itemInGroup.isAlbum()) {
								FlipTransitionViews views = getFlipViews();
								if (views != null) {
									SectionPage page = (SectionPage) views.getPage(groupIndex);
									if (page != null) {
										View mediaView = page.itemViews.get(0);
										if (mediaView instanceof AlbumItemView) {
											SectionPageTemplate template = ((AlbumItemView) mediaView).getAlbumTemplate();
											if (template != null && itemInGroup.items != null) {
												// An album contributes only as many ids as its
												// template shows: a 4-slot template over 6 photos
												// adds 4.
												int max = Math.min(template.getNumberOfItems(), itemInGroup.items.size());
												for (int i = 0; i < max; i++) {
													FeedItem mediaItem = itemInGroup.items.get(i);
													itemIds.add(mediaItem.id);
												}
											}
										}
									}
								}
							} else if (itemInGroup.id != null) {
								itemIds.add(itemInGroup.id);
							} else if (itemInGroup.referredByItems != null) {
								for (FeedItem referringItem : itemInGroup.referredByItems) {
									itemIds.add(referringItem.id);
								}
							}
						}
					}
					groupIndex++;
				}

				String[] itemIdStrings = new String[itemIds.size()];
				itemIds.toArray(itemIdStrings);
				intent.putExtra("extra_content_discovery_from_source", defaultExtras);
				intent.putExtra("extra_item_ids", itemIdStrings);
				intent.putExtra("sid", section.tocSection.remoteid);
			} else if (item.isVideo()) {
				VideoUtil.playVideo(
						this.getActivity(),
						item,
						this.section.tocSection.remoteid,
						true);
				tapCount++;
			} else {
				MeteringHelper$AccessType accessType = MeteringHelper.getAccessType(getActivity(), item);
				boolean meterable = item.sourceMagazineURL != null && accessType != MeteringHelper$AccessType.NONE;

				if (item.sourceMagazineURL != null) {
					item.sourceMagazineURL = FlipboardUtil.normalizeUrl(item.sourceMagazineURL, false);
				}
				intent = new Intent(getActivity(), meterable ? DetailActivity.class : DetailActivityStayOnRotation.class);
				intent.putExtra("extra_content_discovery_from_source",
						isContent && this.discoveryExtras != null ? this.discoveryExtras : defaultExtras);
				intent.putExtra("sid", this.section.tocSection.remoteid);
				decrementSwipeUpCount();
			}

			if (intent != null) {
				if (adManager != null) {
					intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
				}
				startDetailActivity(intent, item, view);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startDetailActivity(Intent intent, FeedItem item, View cardView) {
		UsageTracker.trackItemOpened(item);
		intent.putExtra("sid", section.tocSection.remoteid);
		intent.putExtra("extra_current_item", item.id);
		intent.putExtra("extra_opened_from_section_fragment", true);
		if (FlipboardApplication.instance.isTabletMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cardView != null) {
			int[] coordinates = new int[2];
			cardView.getLocationInWindow(coordinates);
			ActivityOptions options = ActivityOptions.makeScaleUpAnimation(cardView, 0, 0, cardView.getWidth(), cardView.getHeight());
			getActivity().startActivityForResult(intent, 20034, options.toBundle());
		} else {
			getActivity().startActivityForResult(intent, 20034);
			if (item.isImage()) {
				getActivity().overridePendingTransition(R.anim.slide_up_in, 0);
			}
		}
		tapCount++;
	}

	/**
	 * The window is clamped to the list size: with 20 groups and current index 3 it covers pages 3
	 * to 8. Items they refer to are added, and each item is prefetched as its primary item.
	 */
	private static void prefetchItems(int currentViewIndex, List<Group> groups) {

		// Prefetch the items of the current page and the five following pages
		List<FeedItem> itemsToFetch = new LinkedList<>();
		int startIndex = Math.max(0, currentViewIndex);
		int endIndex = Math.min(groups.size(), currentViewIndex + 6);
		for (int i = startIndex; i < endIndex; i++) {
			for (FeedItem item : groups.get(i).items) {
				itemsToFetch.add(item);
				if (item.refersTo != null)
					itemsToFetch.add(item.refersTo);
			}
		}

		if (itemsToFetch.size() != 0) {
			List<FeedItem> primaryItems = new ArrayList<>(3);
			for (FeedItem item : itemsToFetch) {
				primaryItems.add(item.getPrimaryItem());
			}

			FlipboardManager.instance.prefetch(primaryItems);
		}
	}

	/**
	 * Every index change also gives tryNukeOldPages a chance to drop stale pages behind a gap.
	 */
	final void setCurrentIndex(int currentIndex) {
		FlipboardManager manager = FlipboardManager.instance;
		FlipboardManager.markTiming("SectionFragment:setCurrentViewIndex");
		currentViewIndex = currentIndex;
		tryNukeOldPages();
	}

	final void tryNukeOldPages() {
		FlipboardManager manager = FlipboardManager.instance;
		FlipboardManager.markTiming("SectionFragment:tryNukeOldPages");
		final List<FeedItem> oldItems = section.items;
		// Stale pages go only when a gap exists, the user is above it and no flip is running, so a
		// page is never removed while it is being shown.
		if (oldItems != null && hasGap && gapIndex > currentViewIndex && flipViews.getRunningFlips() == 0) {
			hideLoadingPage();
			// Pages and groups are removed from the end in pairs. If the view runs out of pages
			// first, the mismatch is reported and a tablet activity reopens the section.
			while (groups.size() > gapIndex) {
				if (flipViews.getNumberOfPages() > 0) {
					flipViews.removePageAt(flipViews.getNumberOfPages() - 1);
					groups.remove(groups.size() - 1);
					continue;
				}
				FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "fewer_flippable_views_than_groups_when_nuking");
				if (getActivity() instanceof SectionTabletActivity) {
					((SectionTabletActivity) getActivity()).openSection(section.tocSection.remoteid, "reset");
				}
				return;
			}
			checkPageCount("nuking");
			hasGap = false;
			gapIndex = 0;
			// The section's current items are then merged as a load more against the refreshed
			// knownItems, so only older items not yet shown are queued.
			List<FeedItem> items = new ArrayList<>();
			if (syntheticItems != null) {
				items.addAll(syntheticItems);
			}
			items.addAll(oldItems);
			processNewItems(items, false);
			section.holdUpdates = false;
			// Pages are built if anything was queued; otherwise the next batch is requested.
			if (!ungroupedItems.isEmpty()) {
				addPages(3, false, true);
				return;
			}
			section.loadMore(false, (String) null, (Bundle) null);
		}
	}

	/**
	 * Compares page count with group count after the named step. Internal builds save an exception
	 * every time; other builds send one performance event per fragment.
	 */
	final void checkPageCount(String place) {
		if (flipViews.getNumberOfPages() != groups.size()) {
			if (!sizeMismatchReported) {
				if (FlipboardManager.instance.isInternalBuild) {
					IllegalStateException ise = new IllegalStateException("Size mismatch: Views are " + flipViews.getNumberOfPages() +
							" and Groups are " + groups.size() + " after " + place);
					ise.fillInStackTrace();
					ExceptionHandler.saveException(ise, new FlCrashListener());
				} else {
					FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "different_number_of_views_than_groups_after_" + place);
					sizeMismatchReported = true;
				}
			}
		}
	}

	/**
	 * Marks every readable, unread item on the target page as being read, plus its franchise item.
	 * It always ends with a null reading item, even when the index is out of range or there is no
	 * view.
	 */
	public final void markItemsRead(int targetIndex, List<Group> groups) {
		if (!shouldMarkRead) {
			return;
		}
		FlipTransitionViews views = flipViews;
		if (targetIndex >= 0 && targetIndex < groups.size() && views != null) {
			Group group = this.groups.get(targetIndex);
			for (FeedItem item : group.items) {
				if (item.canRead && !item.isRead) {
					FlipboardManager.instance.setReadingItem(section, item);
				}
			}
			// And the same for the franchise item
			group = groups.get(targetIndex);
			final FeedItem item = group.franchiseMeta == null ? null : group.franchiseMeta.item;
			if (item != null && item.canRead && !item.isRead) {
				FlipboardManager.instance.setReadingItem(section, item);
			}
		}
		FlipboardManager.instance.setReadingItem(section, (FeedItem) null);
	}

	/**
	 * Only one call runs at a time, and none without an activity. Pending refresh items come first
	 * and are grouped from an empty group list; otherwise ungrouped items continue after the
	 * existing groups. With nothing to group it asks for more items. Grouping runs on a
	 * computation thread; pages are then made, and added on the main thread one by one through
	 * pageQueue.
	 */
	final void addPages(int pageCount, boolean reloadMode, boolean preloadNext) {
		FlipboardManager.markTiming("SectionFragment:addPages");
		List<FeedItem> modelItems;
		ArrayList<Group> localGroups;
		FlipboardActivity activity = (FlipboardActivity) this.getActivity();
		if (activity == null || !this.addingPages.compareAndSet(false, true)) {
			return;
		}

		boolean consumingPendingItems = !this.pendingItems.isEmpty();
		if (consumingPendingItems) {
			modelItems = this.pendingItems;
			localGroups = new ArrayList<>();
		} else {
			modelItems = this.ungroupedItems;
			localGroups = new ArrayList<>(this.groups);
		}
		if (modelItems.isEmpty()) {
			loadMoreIfNeeded();
			this.addingPages.set(false);
			return;
		} else if (preselectedItem != null && modelItems.size() == 1) {
			openItem(preselectedItem, null, true);
			this.addingPages.set(false);
			activity.finish();
			return;
		}
		preselectedItem = null;

		// Snapshots are taken so grouping on another thread never reads the live lists.
		final ArrayList<FeedItem> modelGroupedItems = new ArrayList<>(modelItems);
		final ArrayList<SidebarGroup> localSidebarGroups = new ArrayList<>(sidebarGroups);
		Observable.just(modelItems).subscribeOn(Schedulers.computation())
			.map(new SectionFragment$33(this, pageCount, localGroups, modelGroupedItems, consumingPendingItems, localSidebarGroups))
			.filter(General.nonNull)
			.map(new SectionFragment$32(this, activity))
			.observeOn(AndroidSchedulers.mainThread())
			.doOnNext(new SectionFragment$31(this, consumingPendingItems))
			.concatMap(pageQueue)
			.map(new SectionFragment$30(this))
			.doOnNext(new SectionFragment$29(this))
			.map(new SectionFragment$28(this))
			.doOnNext(new SectionFragment$27(this, modelItems))
			.doOnCompleted(new SectionFragment$26(this, reloadMode, preloadNext, activity))
			.subscribe(new SectionFragment$25(this));
	}

	/**
	 * If there are fewer than 20 items pending to be shown, load the next page.
	 */
	final void loadMoreIfNeeded() {
		// All four conditions must hold, and the loading indicator shows only when loadMore
		// accepts the request.
		if (ungroupedItems.size() < 20 && !section.isEndOfFeed() && section.isLoaded() && section.loadMore(false, (String) null, (Bundle) null)) {
			setLoading(true);
		}
	}

	final void addGroup(Group group) {
		addGroupAt(groups.size(), group);
	}

	/**
	 * Inserting at or before the gap moves it: with gapIndex 3, an insert at 3 makes it 4, so the
	 * stale pages still start at gapIndex. The first page to arrive while the loading page shows
	 * hides it and sets up ads if they are not yet running.
	 */
	final void addGroupAt(int pos, Group group) {
		FlipboardManager.markTiming("addGroup with index");
		groups.add(pos, group);
		if (hasGap && pos <= gapIndex) {
			gapIndex++;
		}
		if (loadingPageShown) {
			hideLoadingPage();
			if (adManager == null && section.isLoaded()) {
				initAds(flipViews != null ? flipViews.getCurrentViewIndex() : 0);
				notifyImpressions(pos);
			}
		}
	}

	/**
	 * The root view is flipViews, so this returns null before onCreateView and after
	 * onDestroyView.
	 */
	final FlipTransitionViews getFlipViews() {
		ViewGroup rootView = (ViewGroup) getView();
		return rootView != null ? (FlipTransitionViews) rootView : null;
	}

	@Override
	public final void onScrubberPositionChanged(int position) {
		// The scrubber never selects an ad page; the follow-up work runs either way.
		if (flipViews != null && !(flipViews.getPage(position) instanceof SectionAdPage)) {
			flipViews.setCurrentViewIndex(position);
		}
		flipboardManager.runNamed("SectionFragment:onScrubberPositionChanged", new SectionFragment$34(this, position));
	}

	@Override
	public final void onScrubberReleased() {
		if (flipViews != null) {
			setScrubberPosition(flipViews.getCurrentViewIndex());
			setCurrentIndex(flipViews.getCurrentViewIndex());
			flipViews.updateVisiblePages();
			// Releasing within three pages of the end adds more: at index 7 of 10 pages, three are
			// added.
			if (flipViews.getCurrentViewIndex() >= flipViews.getNumberOfPages() - 3) {
				addPages(3, false, true);
			}
			int currentViewIndex = this.currentViewIndex;
			if (adManager != null) {
				notifyImpressions(currentViewIndex);
			}
		}
	}

	public void onLeftScrubberLabelClicked() {
		FlipTransitionViews views = getFlipViews();
		if (views != null) {
			views.flipToStart();
			SectionScrubber scrubberView = scrubber;
			if (scrubberView != null) {
				views.getRenderer().runWhenIdle(new SectionFragment$35(this, scrubberView));
			}
		}
	}

	public void onRightScrubberLabelClicked() {
		FlipTransitionViews views = getFlipViews();
		if (views != null) {
			int lastIndex = views.flipToEnd();
			SectionScrubber scrubberView = scrubber;
			if (scrubberView != null) {
				views.getRenderer().runWhenIdle(new SectionFragment$36(this, scrubberView, lastIndex));
			}
		}
	}

	/**
	 * Falls back to the screen width when there is no view or it has not been laid out yet (width
	 * 0).
	 */
	final int getViewWidth() {
		FlipTransitionViews views = flipViews;
		int width = views != null ? views.getWidth() : 0;

		if (width == 0) width = AndroidUtil.getScreenWidth();
		return width;
	}

	/**
	 * Same fallback for height, using the screen height.
	 */
	final int getViewHeight() {
		FlipTransitionViews views = flipViews;
		int height = views != null ? views.getHeight() : 0;

		if (height == 0) height = AndroidUtil.getScreenHeight();
		return height;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Assumes the view exists and is a SectionTabletView, as onCreateView creates it.
		final SectionTabletView flipView = (SectionTabletView) flipViews;
		switch (item.getItemId()) {
			case R.id.section_magazines:
				ContentDrawerActivity.openContentDrawer(getActivity());
				if (scrubber != null) {
					scrubber.setVisibility(View.INVISIBLE);
				}
				return true;
			case R.id.section_to_top:
				flipView.flipToStart();
				if (adManager != null) {
					int index = flipView.getCurrentViewIndex();
					flipboardManager.runNamed("SectionFragment:onOptionsItemSelected:R.id.section_to_top",
							new SectionFragment$37(this, index));
				}
				return true;
			case R.id.menu_share_from_toolbar:
			case R.id.section_share: {
				FlipboardActivity activity = (FlipboardActivity) getActivity();
				FlapClient.shortenSection2(activity, section.tocSection.remoteid, section.getTitle(), section.tocSection.getImage(), false)
						.doOnNext(new SectionFragment$38(this, activity))
						.subscribe(new ObserverAdapter());
				return true;
			}
			case R.id.magazine_prefs: {
				Intent intent = MagazinePreferencesActivity.createEditIntent(section, (FlipboardActivity) getActivity());
				if (intent != null) {
					startActivityForResult(intent, 20983);
				} else {
					DialogHandler.showMessageDialog((FlipboardActivity) getActivity(), getString(R.string.follow_failed_message), null, false);
				}
				return true;
			}
			case R.id.search:
				HintManager.instance.logHintAction("nanoSearchButtonTapped");
				openSearch();
				return true;
			case R.id.compose:
				startActivity(new Intent(getActivity(), ComposeActivity.class)
						.putExtra("extra_section_id", section.tocSection.remoteid));
				return true;
			case R.id.block_user: {
				// Unblocking runs at once; blocking runs only after the user confirms in the block
				// dialog.
				Observable observable = (section.isAuthorBlocked()
						? FlapClient.getNetwork().unblock(Collections.singletonList(section.tocSection.userid), "flipboard")
						: FlapClient.getNetwork().block(Collections.singletonList(section.tocSection.userid), "flipboard"))
						.compose(BindTransformer.forFragment(this))
						.compose(new SchedulersTransformer<>())
						.doOnCompleted(new SectionFragment$44(this))
						.doOnError(new SectionFragment$43(this));
				if (section.isAuthorBlocked()) {
					observable.subscribe(new ObserverAdapter());
				} else {
					SocialHelper.showBlockDialog((FlipboardActivity) getActivity(), section,
							new SectionFragment$45(this, observable));
				}
				return true;
			}
			case R.id.mute_user: {
				// Muting works on a synthetic status item carrying the profile's name, user id and
				// username, since the mute dialog expects an item.
				FeedItem feedItem = new FeedItem();
				feedItem.type = "status";
				FeedSectionLink details = section.getHeaderInfo().profileSectionLink;
				feedItem.authorDisplayName = details.title;
				feedItem.userid = details.userID;
				feedItem.authorUsername = details.username;
				feedItem.service = "flipboard";
				SocialHelper.showMuteDialog((FlipboardActivity) getActivity(), null, feedItem);
				return true;
			}
			case R.id.add_to_cover:
				ShareHelper.promoteToCover(section, null, new SectionFragment$40(this));
				return true;
			case R.id.menu_follow:
			case R.id.menu_subscribe:
			case R.id.menu_unfollow: {
				// as the section's Follow button: its label follows, its icon asks to unfollow
				FollowButton followButton = new FollowButton(getActivity());
				followButton.setSectionLink(new FeedSectionLink(section, section.tocSection.feedType));
				followButton.setFrom(UsageEvent.SectionNavFrom.layout.name());
				(item.getItemId() == R.id.menu_unfollow ? followButton.icon : followButton.label).performClick();
				return true;
			}
			case R.id.menu_remove: {
				// the user's own magazine goes as its settings' Delete removes it, after the same question
				String magazineId = section.tocSection.remoteid.startsWith("auth/") ? section.tocSection.remoteid : "auth/" + section.tocSection.remoteid;
				MagazinePreferencesActivity$MagazinePreferencesFragment.confirmDelete((FlipboardActivity) getActivity(), flipboardManager.user.getMagazineByRemoteId(magazineId));
				return true;
			}
			case R.id.menu_audio:
				startActivity(new Intent(getActivity(), AudioPlayerActivity.class));
				return true;
			case R.id.menu_settings_article_options_flownow:
			case R.id.edit_density: {
				Intent intent = new Intent(getActivity(), SettingsDensityActivity.class);
				intent.putExtra("sid", section.tocSection.remoteid);
				startActivityForResult(intent, 20035);
				return true;
			}
			case R.id.bypass_shortener:
				FlapClient.shortenSection2((FlipboardActivity) getActivity(), section.tocSection.remoteid, section.getTitle(), section.tocSection.getImage(), false)
						.doOnNext(new SectionFragment$39(this))
						.compose(BindTransformer.forFragment(this))
						.subscribe(new ObserverAdapter());
				return true;
			case R.id.menu_checkout_flippy_store: {
				String ecommerceCheckoutURL = section.getHeaderInfo().ecommerceCheckoutURL;
				if (ecommerceCheckoutURL != null) {
					FlipboardUtil.openUrl(getActivity(), ecommerceCheckoutURL);
				}
				UsageEvent.create(UsageEvent.EventAction.view_cart, UsageEvent.EventCategory.general)
						.set(UsageEvent.CommonEventData.item_partner_id, section.tocSection.partnerId).submit();
				return true;
			}
			case R.id.complete:
				removeSelfAsContributor();
				return true;
			case R.id.sync:
				new SyncJob((FlipboardActivity) this.getActivity(), Collections.singletonList(this.section)).start();
				return true;
			case R.id.debug_add_ten_pages:
				// Makes ten fake post items titled with the current time and number. Inserting at
				// indexes 0 to 9 puts each new batch ahead of earlier ones. On page 0 this behaves
				// like a user refresh; elsewhere it only shows a toast. The merge itself happens
				// 2000 ms later.
				if (this.section.tryStartFetch(true)) {
					if (this.syntheticItems == null) {
						this.syntheticItems = new ArrayList<>();
					}
					List<FeedItem> allPendingItems = new ArrayList<>();
					String nameBase = new SimpleDateFormat("E HH:mm:ss").format(new Date());
					for (int i = 0; i < 10; i++) {
						String title = Format.format("%s item %d", nameBase, Integer.valueOf(i + 1));
						FeedItem feedItem = new FeedItem();
						feedItem.id = title;
						feedItem.title = title;
						feedItem.dateCreated = System.currentTimeMillis() / 1000L;
						feedItem.type = "post";
						feedItem.service = "fake-synthetic";
						this.syntheticItems.add(i, feedItem);
					}
					allPendingItems.addAll(this.syntheticItems);
					allPendingItems.addAll(this.section.getPendingItems());
					if (this.currentViewIndex == 0) {
						this.showFetchProgress();
						this.refreshPending = true;
						this.reloadRequested = true;
					} else {
						FlipboardActivity activity = (FlipboardActivity) this.getActivity();
						if (activity != null) {
							FLToast.makeText(activity, "Refreshing", Toast.LENGTH_SHORT).show();
						}
					}
					FlipboardManager.instance.postDelayed(2000L, new SectionFragment$41(this, allPendingItems));
				} else {
					((FlipboardActivity) this.getActivity()).getToast().show(R.drawable.toast_icon_error, "Section is already fetching");
				}
				return true;
			case R.id.debug_add_native_ad: {
				NativeAd nativeAd = new NativeAd((FlipboardActivity) this.getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");
				nativeAd.adListener = new SectionFragment$42(this, nativeAd);
				nativeAd.loadAd();
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * Works only when the section has subsections. Without a given button, the current page's
	 * secondary button is used. It stays highlighted, with a white or normal background depending
	 * on its tag, until request 20023 returns.
	 */
	public final void openSubsection(View titleButton) {
		if (SubsectionActivity.hasSubsections(section.sidebarGroups)) {
			if (titleButton == null) {
				titleButton = getFlipViews().getPage(getFlipViews().getCurrentViewIndex()).findViewById(R.id.secondary_button);
			}
			Intent intent = new Intent(getActivity(), SubsectionActivity.class);
			intent.putExtra(SubsectionActivity.EXTRA_SERVICE, section.tocSection.service);
			intent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.tocSection.remoteid);
			startActivityForResult(intent, 20023);
			getActivity().overridePendingTransition(R.anim.slide_up_in, 0);
			final String tag = (String) titleButton.getTag();
			if (tag != null && tag.equalsIgnoreCase("use_white_icons")) {
				titleButton.setBackgroundResource(R.color.section_title_button_background_white);
			} else {
				titleButton.setBackgroundResource(R.color.section_title_button_background);
			}
			titleButtonView = titleButton;
			HintManager.instance.logHintAction("sectionTitleButtonTapped");
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int result, Intent intent) {
		super.onActivityResult(requestCode, result, intent);

		// Restores the title button, then opens the chosen subsection if it differs from this one,
		// creating a temporary placeholder section when the user does not have it.
		if (requestCode == 20023) {
			if (titleButtonView != null) {
				titleButtonView.setBackgroundResource(
						"use_white_icons".equals(titleButtonView.getTag()) ? R.drawable.selectable_background_inverted : R.drawable.selectable_background);
			}
			if (result == Activity.RESULT_OK && intent != null) {
				String newId = intent.getStringExtra("sid");
				if (!section.matchesId(newId)) {
					Section newSection = flipboardManager.user.findSection(newId);
					if (newSection == null) {
						newSection = new Section(newId, "Title", "Service", "image", false);
						flipboardManager.user.addTempSection(newSection);
					}
					Bundle extras = new Bundle();
					extras.putString("source", "masthead");
					String sectionGroupId = intent.getStringExtra("extra_section_group_id");
					if (sectionGroupId != null)
						extras.putString("sectionGroupIdentifier", sectionGroupId);
					extras.putString("originSectionIdentifier", section.tocSection.remoteid);
					startActivity(newSection.buildIntent(getActivity(), extras));
				}
			}
		} else if (requestCode == 20034) {
			if (intent != null) {
				final String itemId = intent.getStringExtra("extra_result_item_id");

				int index = indexOfItem(itemId);

				boolean isJumpingToItem = index >= 0 && index != currentViewIndex;
				int targetIndex;
				if (isJumpingToItem) {
					setCurrentIndex(index);
					FlipTransitionViews views = getFlipViews();
					if (flipViews != null) {
						views.setCurrentViewIndex(index);
						setScrubberPosition(index);
					}
					targetIndex = index;
				} else {
					targetIndex = currentViewIndex;
				}

				if (adManager != null) {
					adManager.onPageChanged(targetIndex);
					notifyImpressions(targetIndex);
				}
				if (intent.getBooleanExtra("extra_result_is_flipmag", false) || isJumpingToItem) {
					FlipboardManager.instance.runNamed("SectionFragment:onAcitivtyResult:REQUEST_CODE_DETAIL_VIEW", new SectionFragment$46(this, index));
				}
			}
		} else if (requestCode == 7737) {
			if (result == Activity.RESULT_OK && intent != null) {
				acceptInvite(JsonSerializationWrapper.fromJson(intent.getStringExtra("extra_invite"), Invite.class));
			} else if (!section.isLoaded()) {
				FlipboardActivity activity = (FlipboardActivity) getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		} else if (requestCode == 20035) {
			if (!JavaUtil.safeEquals((Object) section.getDensityOverride(), (Object) initialDensityOverride)) {
				Bundle extras = new Bundle();
				extras.putString("source", "prominenceOverride");
				FlipboardActivity activity = (FlipboardActivity) getActivity();
				startActivity(section.buildIntent(activity, extras));
				activity.overridePendingTransition(0, 0);
				activity.finish();
			}
		} else if (requestCode == 20983) {
			// Magazine settings: result 0 refetches the section with a progress dialog, and result
			// 1 finishes the activity.
			if (result == 0) {
				showFetchProgress();
				section.fetchUpdate(false, (Callback) null, (Bundle) null);
			} else if (result == 1) {
				getActivity().finish();
			}
		}
		// Any result can carry active time to add to the visit, and a pages-since-last-ad count
		// for the ad manager; negative counts are ignored.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				activeTimeMillis += extras.getLong("extra_result_active_time", 0L);
				if (adManager != null) {
					int pagesSinceLastAd = extras.getInt("pages_since_last_ad", -1);
					if (pagesSinceLastAd >= 0) {
						adManager.pagesSinceLastAd = pagesSinceLastAd;
					}
				}
			}
		}
	}

	/**
	 * Returns the page index whose items include the id, or -1. Albums match through their
	 * children, and items without an id through the items that refer to them. The index moves only
	 * after a whole page fails, so a match on the third page returns 2.
	 */
	final int indexOfItem(String target) {
		int result = -1;
		if (groups != null) {
			boolean found = false;
			Iterator<Group> groupIterator = groups.iterator();
			int index = 0;
			while (groupIterator.hasNext() && !found) {
				final List<FeedItem> feedItems = groupIterator.next().items;
				Iterator<FeedItem> itemIterator = feedItems.iterator();
				while (itemIterator.hasNext() && !found) {
					FeedItem item = itemIterator.next();
					String id = item.id;
					if (item.isAlbum()) {
						int n = 0;
						while (n < item.items.size() && !found) {
							FeedItem itemInAlbum = item.items.get(n);
							found = itemInAlbum.id.equals(target);
							n++;
						}
					} else if (id == null) {
						if (item.referredByItems != null && !item.referredByItems.isEmpty()) {
							int r = 0;
							while (r < item.referredByItems.size() && !found) {
								FeedItem referringItem = item.referredByItems.get(r);
								found = referringItem.id.equals(target);
								r++;
							}
						}
					} else {
						found = id.equals(target);
					}

				}
				if (!found) {
					index++;
				}
			}
			if (found) {
				result = index;
			}
		}
		return result;
	}

	/**
	 * Finds the first page holding the item and swaps that item's view for an empty view showing
	 * the given string resource. The new view takes the same slot in itemViews, so positions still
	 * line up with the group's items. itemsReplaced is set even when there is no view.
	 */
	public final void replaceItemView(FeedItem item, int replacementString) {
		SectionTabletView views = (SectionTabletView) this.flipViews;
		if (views != null) {
			View newView = View.inflate(views.getContext(), R.layout.empty_item_view, null);
			((FLTextIntf) newView.findViewById(R.id.empty_item_text_view)).setText(views.getContext().getResources().getString(replacementString));
			Group group = null;
			int pageIndex = 0;
			for (Iterator<Group> groupIterator = this.groups.iterator(); groupIterator.hasNext();) {
				Group candidate = groupIterator.next();
				if (candidate.items.contains(item)) {
					group = candidate;
					break;
				}
				pageIndex++;
			}
			if (group != null) {
				for (int j = 0; j < group.items.size(); j++) {
					if (group.items.get(j).equals(item)) {
						SectionPage page = (SectionPage) views.getPage(pageIndex);
						if (page != null) {
							// the item views keep the items' order; the page's children change order once one is replaced
							View viewToRemove = page.itemViews.get(j);
							int numberOfItems = page.itemViews.size();
							for (int k = 0; k < numberOfItems; k++) {
								if (viewToRemove.equals(page.itemViews.get(k))) {
									page.itemViews.remove(k);
									page.removeView(viewToRemove);
									page.itemViews.add(k, newView);
									page.addView(newView);
								}
							}
						}
					}
				}
			}
		}
		this.itemsReplaced = true;
	}

	public final void rebuildCoverPage() {
		// Grab the new cover from the section, redo the grouping and rebuild the first page.
		sectionCoverItem = section.coverItem;
		// The new cover group replaces group 0 through addGroupAt, so the loading page and gap
		// handling apply to it as to any other insert.
		Group newCover = Grouper.createSectionCoverGroup(section, sectionCoverItem);
		SectionPage page = SectionViewAdapter.getPageForGroup((FlipboardActivity) getActivity(), section, newCover, itemDisplayedCounter, this, this, navFrom);

		if (!groups.isEmpty()) {
			groups.remove(0);
		}
		addGroupAt(0, newCover);

		if (section.hasCover()) {
			page.setCoverMode();
		}
		page.updateSectionToolbar(section);
		page.setScrubber(scrubber);
		page.updateHeader();
		page.applyItems();

		flipViews.replaceFirstPage(page);
	}

	public final void refreshScrubber() {
		if (scrubber != null) {
			scrubber.refresh();
		}
	}

	final void setScrubberPages(int numPages) {
		if (scrubber != null) {
			scrubber.setNumberOfPages(numPages);
		}
	}

	final void setScrubberPosition(int position) {
		if (scrubber != null) {
			scrubber.setPosition(position);
		}
	}

	/**
	 * Tablets show loading on the scrubber; phones add or remove the loading page, and only when
	 * there is a view.
	 */
	private void setLoading(boolean loading) {
		if (scrubber != null) {
			scrubber.setLoading(loading);
		} else {
			if (getFlipViews() != null) {
				if (loading && !loadingPageShown) {
					showLoadingPage();
				} else if (!loading && loadingPageShown) {
					hideLoadingPage();
				}
			}
		}
	}

	/**
	 * Only for a loaded section. Manager and observer are each created once with double-checked
	 * locking on adLock. Only the call that created the manager sets its starting position, so
	 * later calls do not move it.
	 */
	private void initAds(int initialIndex) {
		if (section.isLoaded()) {
			boolean created = false;
			SectionFragment$49 observer = null;
			if (adManager == null) {
				synchronized (adLock) {
					if (adManager == null) {
						adManager = FLAdManager.forSection(section.tocSection.remoteid);
						created = true;
					}
				}
			}

			if (adObserver == null) {
				synchronized (adLock) {
					if (adObserver == null) {
						observer = new SectionFragment$49(this);
						adObserver = observer;
					}
				}
			}

			if (observer != null) {
				adManager.addObserver(observer);
			}

			if (created) {
				adManager.initPosition(initialIndex, 0);
			}
		}
	}

	/**
	 * Places the ad so enough items show before it: max(0, min_items_before_shown -
	 * itemsSinceLastAd - items on later pages). With 10, 3 and 4 the ad becomes the fourth
	 * ungrouped item. If fewer items are waiting than that position, the insert is retried once
	 * new items arrive. A native ad stores the item it refers to.
	 */
	public final void insertAd(Ad ad) {
		if (!ItemUtil.isValid(ad.item)) {
			ExceptionHandler.saveException(new IllegalArgumentException("Invalid ad item"), new SectionFragment$50(this, ad));
			return;
		}
		int itemsAfterCurrent = 0;
		for (int i = currentViewIndex + 1; i < groups.size(); i++) {
			itemsAfterCurrent += groups.get(i).items.size();
		}
		int pos = Math.max(0, ad.min_items_before_shown - adManager.itemsSinceLastAd - itemsAfterCurrent);

		if (pos <= ungroupedItems.size()) {
			ungroupedItems.add(pos, ad.item);
			FeedItem item = ad.item.isNativeAd() ? ad.item.refersTo : ad.item;
			section.storeItems(Collections.singletonList(item));
		} else {
			// Not enough items yet; insert the ad once more items arrive.
			SectionFragment$51 run = new SectionFragment$51(this, ad);
			if (pendingRunnables == null) {
				pendingRunnables = new LinkedList<>();
			}
			pendingRunnables.add(run);
		}
	}

	/**
	 * Adds a full-page ad at the page the ad asks for. A null manager only triggers initAds, so no
	 * ad is added on this call. The call gives up when another page build holds addingPages, and
	 * releases it in finally. An ad whose page lies past the current page count is skipped.
	 */
	final void tryCreateAndInsertAdPage(FLAdManager manager) {
		FlipboardManager.markTiming("tryCreateAndInsertAdPage");
		int initialIndex;
		if (this.flipViews != null) {
			initialIndex = this.flipViews.getCurrentViewIndex();
		} else {
			initialIndex = 0;
		}

		if (manager == null) {
			initAds(initialIndex);
		}
		boolean adInitialized;
		if (manager != null && this.flipViews != null) {
			adInitialized = manager.ensureInitialized();
		} else {
			templateLog.warn("tryCreateAndInsertAdPage: unable to init ads %t");
			adInitialized = false;
		}

		if (adInitialized) {
			if (!this.addingPages.compareAndSet(false, true)) {
				Log log = FLAdManager.log;
			} else {
				try {
					int originalViewCount = groups.size();
					// currentViewIndex is synced from the view first, because the ad choice
					// depends on the current page's franchise.
					currentViewIndex = this.flipViews.getCurrentViewIndex();
					FLAdManager$AdAsset asset = manager.getNextAsset(initialIndex, currentViewIndex < groups.size() ? groups.get(currentViewIndex).franchiseMeta : null);
					if (asset != null && asset.ad.getPage() <= originalViewCount) {
						int page = asset.ad.getPage();

						// Placeholder image item used only to build the ad group.
						FeedItem adItem = new FeedItem();
						adItem.type = "image";
						adItem.service = section.tocSection.service;
						Group$AdGroup adGroup = Grouper.createAdGroup(section, adItem, asset);
						SectionAdPage sectionAdPage;
						if (asset.asset != null) {
							sectionAdPage = new SectionAdPage(getActivity(), adGroup, section, navFrom, asset.ad);
							AdItemView adItemView = (AdItemView) View.inflate(getActivity(), R.layout.ad_item_view, null);
							View flipView = getFlipViews();
							// Uses the view size when laid out, otherwise the ad manager's default
							// size.
							if (flipView != null && flipView.getWidth() > 0 && flipView.getHeight() > 0) {
								adItemView.loadAsset(asset, flipView.getWidth(), flipView.getHeight());
							} else {
								Point size = FLAdManager.getAdSize();
								adItemView.loadAsset(asset, size.x, size.y);
							}
							adItemView.setVideoInfo(asset.ad.video_info);
							sectionAdPage.addItemView(adItemView);
							sectionAdPage.isAdPage = true;
						} else {
							sectionAdPage = null;
						}

						FlipTransitionViews views = flipViews;
						if (views != null && sectionAdPage != null) {
							// Group and page are inserted at the same index to keep both lists in
							// step.
							addGroupAt(page, adGroup);

							sectionAdPage.updateHeader();
							sectionAdPage.applyItems();

							views.addPage(page, sectionAdPage, null);

							setScrubberPages(groups.size());
						}
					}
				} finally {
					addingPages.set(false);
				}
			}
		}
	}

	/**
	 * Removes all ad pages and resets the ad position.
	 */
	private void dismissAllAdPages() {
		// Walks backwards so removals never shift an index still to be visited; groups and pages
		// are checked separately at each index.
		FlipboardManager.markTiming("clearAdPagesAndReinitAds");
		FlipTransitionViews views = getFlipViews();
		if (views != null) {
			for (int i = groups.size() - 1; i >= 0; i--) {
				if (groups.get(i) instanceof Group$AdGroup) {
					groups.remove(i);
				}
				if (views.getPage(i) instanceof SectionAdPage) {
					views.removePageAt(i);
				}
			}
		}
		if (adManager != null && flipViews != null) {
			int currentViewIndex = flipViews.getCurrentViewIndex();
			adManager.initPosition(currentViewIndex, 0);
			notifyImpressions(currentViewIndex);
		}
	}

	/**
	 * Opens the tapped pagebox as a temporary section. "pageboxList" maps to "list" and
	 * "pageboxGrid" to "grid"; other sidebar types are passed on unchanged.
	 */
	public void onPageboxClick(View view) {
		FeedItem pagebox = (FeedItem) view.getTag();
		final Section section = new Section(
				pagebox.remoteid, pagebox.title, null, null, false);
		flipboardManager.user.addTempSection(section);
		Bundle extras = new Bundle();
		extras.putString("source", "pagebox");
		extras.putString("sectionGroupIdentifier", pagebox.groupId);
		String presentationStyle = "pageboxList".equals(pagebox.sidebarType) ?
				"list" : "pageboxGrid".equals(pagebox.sidebarType) ?
				"grid" : pagebox.sidebarType;
		extras.putString("presentationStyle", presentationStyle);
		if (pagebox.sponsoredCampaign != null) {
			extras.putString("sponsoredCampaign", pagebox.sponsoredCampaign);
		}
		extras.putString("originSectionIdentifier", this.section.tocSection.remoteid);
		startActivity(section.buildIntent(getActivity(), extras));
		FLAdManager.trackClick(pagebox.clickValue, (List) null);
	}

	/**
	 * Also refreshes the user; progress and refresh flags are set only when the section accepts
	 * the fetch.
	 */
	public final void refreshSection() {
		flipboardManager.refreshUser(flipboardManager.user);
		if (this.section.fetchUpdate(true, (Callback) null, (Bundle) null)) {
			showFetchProgress();
			refreshPending = true;
			reloadRequested = true;
		}
	}

	/**
	 * Shown under the tag "feed_fetch_progress", which dismissFetchProgress looks up.
	 */
	private void showFetchProgress() {
		FlipboardActivity activity = (FlipboardActivity) getActivity();
		if (activity != null) {
			FLProgressDialogFragment fragment = new FLProgressDialogFragment();
			fragment.showCloseButton = true;
			fragment.setMessage(R.string.fetching_section_message);
			fragment.listener = new SectionFragment$52(this);
			fragment.showIfActivityVisible(activity, "feed_fetch_progress");
		}
	}

	final void dismissFetchProgress() {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			FLDialogFragment fragment = (FLDialogFragment) fm.findFragmentByTag("feed_fetch_progress");
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	/**
	 * Created once and reused; it is added as the last page only when not already attached.
	 */
	private void showLoadingPage() {
		if (flipViews != null && !loadingPageShown) {
			if (loadingPage == null) {
				loadingPage = new LoadingPage(flipViews.getContext(), section, navFrom);
				loadingPage.setIsOpenedFromThirdParty(launchedFromSamsung);
				loadingPage.updateHeader();
			}
			LoadingPage page = loadingPage;
			FlipboardManager.instance.post(new LoadingPage.ShowRunnable(page));
			if (loadingPage.getParent() == null) {
				flipViews.addPage(-1, loadingPage, null);
			}
			loadingPageShown = true;
		}
	}

	/**
	 * Prefetches around the current page, since hiding the loading page means real pages are in
	 * place.
	 */
	final void hideLoadingPage() {
		if (flipViews != null) {
			if (loadingPage != null && loadingPage.getParent() != null) {
				flipViews.removePage(loadingPage);
			}
			prefetchItems(currentViewIndex, groups);
			loadingPageShown = false;
		}
	}

	/**
	 * Picks the page's ad: an ad page's own ad, else the first native ad item, else the franchise
	 * item's ad. It passes that ad with the page's item count to the ad manager, then tracks
	 * impressions for sidebar items, the sidebar group and the page's sponsored items or items
	 * with an impression value.
	 */
	final void notifyImpressions(int currentViewIndex) {
		if (groups.size() > currentViewIndex && flipViews != null) {
			Ad ad = null;
			View view = flipViews.getPage(currentViewIndex);
			if (view instanceof SectionAdPage) {
				ad = ((SectionAdPage) view).getAd();
			}
			if (ad == null) {
				// Try to find an ad in the main group.
				for (FeedItem item : groups.get(currentViewIndex).items) {
					if (item.isNativeAd()) {
						ad = item.flintAd;
						break;
					}
				}
				if (ad == null && groups.get(currentViewIndex).franchiseMeta != null) {
					ad = groups.get(currentViewIndex).franchiseMeta.item.flintAd;
				}
			}

			Group group = groups.get(currentViewIndex);
			int itemCount = group.items != null ? group.items.size() : 0;
			adManager.updatePosition(currentViewIndex, ad, itemCount);

			if (group.sidebarGroup != null) {
				List<FeedItem> items = group.sidebarGroup.getItems();
				if (items != null) {
					for (FeedItem item : items) {
						if (item.impressionValue != null) {
							FLAdManager.trackImpression(item.impressionValue, FLAdManager$ImpressionEvent.IMPRESSION, null);
						}
					}
				}
				if (group.sidebarGroup.impressionValue != null) {
					FLAdManager.trackImpression(group.sidebarGroup.impressionValue,
							FLAdManager$ImpressionEvent.IMPRESSION,
							null);
				}
			}
			for (FeedItem item : group.items) {
				// Only notify impressions for sponsored items and items with impressionValue
				if (item.impressionValue != null || item.sponsored) {
					FLAdManager.trackImpression(item.impressionValue, FLAdManager$ImpressionEvent.IMPRESSION,
							item.impressionTrackingUrls);
				}
			}
		}
	}

	/**
	 * Returns a copy of the current page's items, or null when there is no view or the index is
	 * out of range.
	 */
	public final List<FeedItem> getCurrentItems() {
		if (flipViews != null && flipViews.getCurrentViewIndex() >= 0 && flipViews.getCurrentViewIndex() < groups.size()) {
			return new ArrayList<>(groups.get(flipViews.getCurrentViewIndex()).items);
		} else {
			return null;
		}
	}

	/**
	 * Returns true as soon as any item on any page is muted for this section.
	 */
	public final boolean containsUserItem() {
		for (Group group : groups) {
			for (FeedItem item : group.items) {
				if (FlipboardManager.instance.user.isItemMuted(item, section.tocSection.remoteid)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tablets open the search screen; phones show search only in debug mode.
	 */
	public final void openSearch() {
		if (FlipboardApplication.instance.isTabletMode) {
			Intent intent = new Intent(getActivity(), SearchTabletActivity.class);
			intent.putExtra("extra_origin_section_id", section.tocSection.remoteid);
			getActivity().startActivity(intent);
		} else if (FlipboardManager.instance.debugMode) {
			((SectionTabletActivity) getActivity()).showSearch();
		}
	}

	/**
	 * Leaving needs the magazine (looked up with an "auth/" prefix) and the current user among its
	 * contributors; the confirmation dialog appears only when both are found.
	 */
	private void removeSelfAsContributor() {
		String remoteId = section.tocSection.remoteid;
		if (!remoteId.startsWith("auth/")) {
			remoteId = "auth/" + remoteId;
		}
		Magazine mag = FlipboardManager.instance.user.getMagazineByRemoteId(remoteId);
		// not one of the user's magazines: there is nothing to leave
		if (mag == null) {
			return;
		}
		String magazineTarget = mag.magazineTarget;
		List<Commentary> commentaries = section.contributors;
		String currentUserId = flipboardManager.user.uid;
		Commentary me = null;
		for (Commentary commentary : commentaries) {
			if (commentary.userid.equals(currentUserId)) {
				me = commentary;
				break;
			}
		}
		if (me != null) {
			FLAlertDialogFragment dialog = new FLAlertDialogFragment();
			dialog.setTitle(R.string.leave_magazine_title);
			dialog.message = String.format(getString(R.string.leave_magazine_message_format), section.getTitle());
			dialog.setPositiveText(R.string.remove_button);
			dialog.setNegativeText(R.string.cancel_button);
			dialog.listener = new SectionFragment$53(this, magazineTarget, me, mag);
			dialog.showIfActivityVisible((FlipboardActivity) getActivity(), "remove_self_from_contributors");
		}
	}
}
