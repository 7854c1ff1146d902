/*
 * Renders one page of a section feed as a custom view group. The page has a header with a toolbar
 * at the top, then one child view per feed item, placed into the fractional areas of a page
 * template. The constructor builds the header and its toolbar menu. addItemView collects item
 * views until the template is full and then adds a divider overlay. applyItems binds feed items to
 * those views, and updateHeader sets up the masthead, follow button, menu items and paddings.
 * onMeasure and onLayout take the scrubber and header heights off the page and size each item from
 * its area, while onPageSelected logs item displays and starts content preloading through the
 * helper classes in this package.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.SettingsDensityActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLViewIntf;
import flipboard.gui.actionbar.CompositeFLToolbar;
import flipboard.gui.item.ItemView;
import flipboard.gui.item.PageboxView;
import flipboard.gui.section.header.TopicHeaderView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.PostItemPhone;
import flipboard.gui.section.item.PostItemPhone$Layout;
import flipboard.gui.section.item.PostItemView;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.UserService;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.HintManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ColorFilterUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.schedulers.Schedulers;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.Section$Message;

/**
 * Children are the header view, the item views in template order and, once the page is full and is
 * not a section-tile page, a divider overlay. Index i in itemViews, items and the template's area
 * list always refers to the same slot, and measure, layout and padding code rely on that.
 */
public class SectionPage extends ViewGroup implements FLViewIntf {
    /**
     * Contains all the information about this page.
     */
    public final Group group;

    /**
     * On the first page, items whose area starts at the top are stretched up under the header and
     * laid out from y 0. The flag also makes the header inverted when there is no cover and
     * changes the padding of the first item.
     */
    boolean isFirstPage;
    final SectionPageTemplate template;
    final FlipboardManager flipboardManager;
    /**
     * The group's own list, read by index in parallel with itemViews and the template areas.
     */
    List<FeedItem> items;
    /**
     * Filled only through addItemView, which never lets it grow past the template's item count.
     */
    List<View> itemViews;
    /**
     * When this or the video or audio flag is set, updateHeader gives every item the same padding
     * on all sides.
     */
    boolean isImagePage;
    boolean isVideoPage;
    boolean isAudioPage;
    /**
     * Set before the last addItemView call, it stops the divider overlay from being created.
     */
    boolean isSectionTilePage;
    /**
     * Its measured child height is subtracted from the page height in both onMeasure and onLayout.
     */
    public SectionScrubber scrubber;
    /**
     * Created on the first updateHeader that shows the text title, and removed and cleared in
     * onDetachedFromWindow.
     */
    private Observer<Section, Section$Message, Object> sectionObserver;
    /**
     * A highlighted page gets the scrubber selection background and an inverted header on the next
     * updateHeader.
     */
    private boolean highlighted;
    private Paint strokePaint;
    /**
     * Created only in debug mode, matching the debug check in dispatchDraw that guards
     * drawDebugScores.
     */
    private Paint debugPaint;
    final Section section;
    /**
     * Set by hideToolbarTitle, and makes updateHeader leave the toolbar dividers off.
     */
    private boolean titleHidden;
    private String subtitle;
    /**
     * Set with showTopicHeader by setCoverMode, so a covered first page does not get an inverted
     * header.
     */
    boolean hasCover;
    boolean showTopicHeader;
    Log log;
    private SectionPageItemDividerView itemDividerView;
    final SectionHeaderView header;
    /**
     * Recomputed at the start of updateHeader and forced true for franchise headers. It selects
     * the light masthead logo, white title text, a white chevron and the shadow background.
     */
    boolean inverted;
    /**
     * Whether the activity this section page is in was opened from a third party.
     */
    boolean openedFromThirdParty;

    /**
     * On non-phone devices this clears the left, right and bottom padding of the first item view
     * and keeps its top padding.
     */
    boolean isOnlyPage;
    /** Whether the page shows a full-page ad. */
    boolean isAdPage;
    /**
     * An external counter of how many items have been displayed on this page.
     */
    AtomicInteger itemDisplayedCounter;

    /**
     * Takes the template and items from the group and inflates the header. Outside the launch
     * activity it also fills the toolbar menu. Item views come later through addItemView.
     */
    public SectionPage(Context context, Group group, Section section, final String subtitle) {
        super(context);
        log = Log.getLogger("layouts");
        this.flipboardManager = FlipboardManager.instance;

        this.template = group.template;
        this.items = group.items;
        this.group = group;
        this.section = section;
        this.subtitle = subtitle;

        this.itemViews = new ArrayList<>();
        // ViewGroup skips its own drawing pass by default, and this turns that pass back on for
        // the page.
        setWillNotDraw(false);

        // Inflated without a parent; it becomes this page's first child at the addView below.
        this.header = (SectionHeaderView)inflate(this.getContext(), R.layout.section_header, null);

        if (User.isNotInLaunchActivity()) {
            CompositeFLToolbar toolbar = this.header.getCompositeToolbar();
            toolbar.inflateMenu();
            toolbar.setupOverflow();
            // The follow item is always visible on tablets. On phones it shows only in debug mode
            // for a followable section, and in that case it is also promoted to an action item.
            boolean isEnabled = FlipboardManager.instance.debugMode && section.canBeFollowed();
            boolean isTablet = FlipboardApplication.instance.isTabletMode;
            toolbar.setMenuItemVisible(R.id.menu_follow, isTablet || isEnabled);
            if (isEnabled && !isTablet) {
                toolbar.showActionItem();
            }
            boolean enableAudioPlayer = FLAudioManager.instance != null && FLAudioManager.instance.isActive();
            toolbar.setMenuItemVisible(R.id.menu_audio, enableAudioPlayer);
            // Find is offered only when the root screen uses the TOC style; subscribe starts
            // hidden until enableSectionButton.
            toolbar.setMenuItemVisible(R.id.menu_find, FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TOC);
            toolbar.setMenuItemVisible(R.id.menu_subscribe, false);
            toolbar.setMenuItemVisible(R.id.menu_rate_something, false);
            if (FlipboardManager.instance.debugMode) {
                toolbar.addMenuItem("Layout: " + template.name);
            }
            // Each web link for the section's service becomes a menu item keyed by its title's
            // hash code, so a clicked title can be mapped back to its URL. When two titles share a
            // hash code, put keeps the later URL.
            String service = section.tocSection.service;
            ArrayMap<Integer, String> menuItems = new ArrayMap<>();
            List<UserService.WebLink> links = FlipboardManager.instance.user.getWebLinks(service);
            for (UserService.WebLink link : links) {
                toolbar.addMenuItem(link.title);
                menuItems.put(link.title.hashCode(), link.url);
            }
            // With no web links, no click listener is installed here.
            if (!menuItems.isEmpty()) {
                toolbar.setMenuItemClickListener(new SectionPageMenuItemListener(this, menuItems));
            }
        }
        addView(this.header.getView());

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.gray_medium));
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 makes Android draw a one-pixel hairline whatever the canvas scale.
        strokePaint.setStrokeWidth(0);

        if (FlipboardManager.instance.debugMode) {
            debugPaint = new Paint();
            // Ten density-independent pixels in real pixels, for example 20 px at density 2.
            float textSizePx = 10f * getResources().getDisplayMetrics().density;
            debugPaint.setTextSize(textSizePx);
            debugPaint.setColor(0xFF00FFFF); // 0xAARRGGBB
            debugPaint.setShadowLayer(5f, 3f, 3f, 0xFF000000); // 5f is the blur radius
        }
    }

    /**
     * Only outside the launch activity, where the toolbar menu was inflated by the constructor.
     */
    public final void enableSectionButton() {
        if (User.isNotInLaunchActivity()) {
            this.header.getCompositeToolbar().setMenuItemVisible(R.id.menu_subscribe, true);
        }
    }

    /**
     * Does nothing when restricted or when the section cannot be followed. Unfollow shows when the
     * user follows the section. Otherwise remove shows when one of the user's magazines has the
     * section's remote id. When neither holds, the section is asked to refresh its metadata.
     */
    public final void updateSectionToolbar(Section currentSection) {
        if (FlipboardManager.isRestricted()) return;
        if (User.isNotInLaunchActivity() && currentSection.canBeFollowed()) {
            boolean isFollowing = currentSection.isFollowedBy(flipboardManager.user);
            boolean isMyMagazine = false;
            // The magazine search runs only for sections the user does not follow, so isMyMagazine
            // stays false for followed ones.
            if (!isFollowing) {
                User loggedInUser = flipboardManager.user;
                if (loggedInUser.magazines != null) {
                    Iterator<Magazine> it = loggedInUser.magazines.iterator();
                    String remoteid = currentSection.tocSection.remoteid;
                    // Magazine ids carry the auth/ prefix, so a remote id such as x is compared as
                    // auth/x, and one already prefixed is used as is.
                    if (!remoteid.startsWith("auth/")) {
                        remoteid = "auth/" + remoteid;
                    }
                    while (it.hasNext()) {
                        if (it.next().remoteid.equals(remoteid)) {
                            isMyMagazine = true;
                            break;
                        }
                    }
                }
            }
            this.header.getCompositeToolbar().setMenuItemVisible(R.id.menu_unfollow, isFollowing);
            this.header.getCompositeToolbar().setMenuItemVisible(R.id.menu_remove, isMyMagazine);

            if (!isFollowing && !isMyMagazine) {
                // Passes a null observer, so nothing on this page reacts when the refresh
                // completes.
                currentSection.refreshMeta((Flap$TypedResultObserver) null);
            }
        }
    }

    /**
     * Besides hiding the title view, this sets the flag that makes updateHeader keep the toolbar
     * dividers off.
     */
    public final void hideToolbarTitle() {
        View titleView = header.getCompositeToolbar().getTitleView();
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
        titleHidden = true;
    }

    /**
     * Shows or hides the section header of the page.
     */
    public final void setHeaderVisible(boolean visible) {
        header.getView().setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the section's own masthead logo (light on inverted headers, dark otherwise) in place
     * of the title text.
     */
    public final void applyCustomHeader() {
        // Prefers the logo that matches the header's brightness and falls back to the other one.
        // Nothing changes when neither logo exists or the page has no logo view.
        Image logo = inverted ? section.getHeaderInfo().mastheadLogoLight : section.getHeaderInfo().mastheadLogoDark;
        if (logo == null) {
            logo = inverted ? section.getHeaderInfo().mastheadLogoDark : section.getHeaderInfo().mastheadLogoLight;
        }
        FLImageView mastheadLogoView = (FLImageView) findViewById(R.id.masthead_logo);
        View titleText = findViewById(R.id.masthead);
        if (logo != null && mastheadLogoView != null) {
            mastheadLogoView.setImage(logo);
            mastheadLogoView.setVisibility(View.VISIBLE);
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
        }
    }

    public void setItemDisplayedCounter(AtomicInteger itemDisplayedCounter) {
        this.itemDisplayedCounter = itemDisplayedCounter;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
    }

    /**
     * Non-phone devices: media, section, profile and full-bleed image items get no padding. Other
     * items get vStep on top, on the bottom and on sides facing another area, and hStep on sides
     * touching the page edge. Phones: only pages with more than one item are touched.
     */
    private void applyItemPaddings(int vStep, int hStep) {
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!FlipboardApplication.instance.isPhone()) {
            for (int i = 0; i < itemViews.size(); i++) {
                View itemView = itemViews.get(i);
                SectionPageTemplate.Area area = template.getAreas(isPortrait).get(i);

                if (FlipboardApplication.instance.isPhone() && (items.get(i).type == null || items.get(i).isImage())) {
                    itemView.setPadding(0, 0, 0, 0); // Fullbleed, no padding
                } else if (area.fullBleedLandscape || area.fullBleedPortrait) {
                    if (items.get(i).type == null || items.get(i).isImage()) { // No padding for full bleed images
                        itemView.setPadding(0, 0, 0, 0);
                    }
                } else if (items.get(i).isProfileCover()) {
                    itemView.setPadding(0, 0, 0, 0);
                } else if (items.get(i).isProfileSummaryItem()) {
                    itemView.setPadding(0, 0, 0, 0);
                } else if (items.get(i).isVideo()) {
                    itemView.setPadding(0, 0, 0, 0);
                } else if (items.get(i).isSection()) {
                    itemView.setPadding(0, 0, 0, 0);
                } else if (items.get(i).isAudio()) {
                    itemView.setPadding(0, 0, 0, 0);
                } else {
                    // For example, an area at x 0 with width 0.5 gets hStep at the start and vStep
                    // at the end, and an area at x 0.5 with width 0.5 gets vStep at the start and
                    // hStep at the end.
                    int startStep = vStep;
                    if (area.getX(isPortrait) == 0f) {
                        startStep = hStep;
                    }
                    int endStep = vStep;
                    if (area.getX(isPortrait) + area.getWidth(isPortrait) == 1f) {
                        endStep = hStep;
                    }
                    itemView.setPadding(startStep, vStep, endStep, vStep);
                }
            }

            // Runs after the loop, so a typed first item on the first page that is not a post ends
            // with no padding whatever the loop chose.
            if (isFirstPage && items != null && items.size() > 0 && items.get(0).type != null && !items.get(0).isPost()) {
                View itemView = itemViews.get(0);
                itemView.setPadding(0, 0, 0, 0);
            }

            // Also runs last, keeping only the top padding of the first view.
            if (isOnlyPage) {
                View view = itemViews.get(0);
                view.setPadding(0, view.getPaddingTop(), 0, 0);
            }
        } else {
            if (items != null && items.size() > 1) {
                // Padding between items on the phone
                for (int i = 0; i < itemViews.size(); i++) {
                    View itemView = itemViews.get(i);
                    // The type check below reads the page's first item for every view, so all
                    // views on a page follow the same decision.
                    FeedItem item = items.get(0);
                    int padding = getResources().getDimensionPixelSize(R.dimen.section_page_item_spacing_phone);
                    if (isFirstPage || item.isImage() || item.isVideo()) {
                        SectionPageTemplate.Area area = template.getAreas(isPortrait).get(i);
                        // Sides with a neighbouring area get the phone spacing and other sides
                        // keep their padding. The right edge counts as the page edge from 0.99 on,
                        // so x 0.5 with width 0.495 keeps its right padding.
                        itemView.setPadding(area.getX(isPortrait) > 0 ? padding : itemView.getPaddingLeft(),
                                itemView.getPaddingTop(),
                                area.getX(isPortrait) + area.getWidth(isPortrait) < .99 ? padding : itemView.getPaddingRight(),
                                itemView.getPaddingBottom());
                    }
                }
            }
        }
    }

    /**
     * Views past the template's item count are logged and dropped. Filling the last slot adds the
     * divider overlay, which is fed the same lists and flags, so isFirstPage and isSectionTilePage
     * must be set before then.
     */
    public final void addItemView(View view) {
        if (itemViews.size() >= template.getNumberOfItems()) {
            Log.mainLog.warn("Too many items added to page, max allowed: %s", template.getNumberOfItems());
            return;
        }

        itemViews.add(view);
        addView(view);

        // Add the dividers once all items have been added
        if (itemViews.size() == template.getNumberOfItems()) {
            if (!isSectionTilePage) {
                itemDividerView = new SectionPageItemDividerView(this.getContext());
                itemDividerView.setPageData(template, items, itemViews, isFirstPage);
                addView(itemDividerView);
            }
            // Moves the header to the end of the child list so it draws above first-page items
            // that are stretched up under it.
            bringChildToFront(header.getView());
        }
    }

    /**
     * Shows at most these hints: a follow hint for unfollowed topics, one hint for the first
     * status, post, image or album item, one for a visible title button, and the hints of the
     * first post item view.
     */
    public void showHints() {
        if (section.isTopic() && !section.isFollowing()) {
            HintManager.instance.showHint(header.getCompositeToolbar().getFollowButton(), "followTopicFeedInlineActionHint", null);
        }
        if (items != null) {
            for (FeedItem item : items) {
                String type = null;
                if (item.isStatus()) {
                    type = "timelineItemView-status";
                } else if (item.isPost()) {
                    type = "timelineItemView-post";
                } else if (item.isImage()) {
                    type = "timelineItemView-image";
                } else if (item.isAlbum()) {
                    type = "timelineItemView-album";
                }
                // Items of other types are skipped, and the loop stops at the first item whose
                // type has a hint.
                if (type != null) {
                    HintManager.instance.showHint(this, type, null);
                    break;
                }
            }
        }

        View titleView = header.getCompositeToolbar().getTitleView();
        if (titleView != null) {
            ImageView button = (ImageView) titleView.findViewById(R.id.button_section_title);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                HintManager.instance.showHint(titleView, "timelineSectionTitleButton", null);
            }
        }

        for (int i = 0; i < itemViews.size(); i++) {
            if (itemViews.get(i) != null && itemViews.get(i) instanceof PostItemView) {
                ((PostItemView) itemViews.get(i)).postItem.showHints();
                break;
            }
        }
    }

    /**
     * Recomputes inverted, sets toolbar item visibility by group type and section kind, and picks
     * the header content. It then either applies paddings and sets up the masthead and menu, or,
     * in TAB root style for tabbed or topic-feed sections, removes paddings and hides the toolbar.
     * Call after setCoverMode, setHighlighted and the page flags, since it reads them.
     */
    final void updateHeader() {
        inverted = highlighted || (isFirstPage && !hasCover);
        if (this.header != null) {
            CompositeFLToolbar toolbar = header.getCompositeToolbar();

            // Only section covers get the subscribe and follow-state items; every other group
            // hides unfollow and remove.
            if (group.type == Group$Type.SECTION_COVER) {
                if (section.canSubscribe()) {
                    enableSectionButton();
                }
                updateSectionToolbar(section);
            } else {
                toolbar.setMenuItemVisible(R.id.menu_unfollow, false);
                toolbar.setMenuItemVisible(R.id.menu_remove, false);
            }
            toolbar.setMenuItemVisible(R.id.menu_profile, group.type == Group$Type.PROFILE_COVER);
            toolbar.setMenuItemVisible(R.id.menu_share_from_toolbar,
                    group.type == Group$Type.PROFILE_COVER);
            // the user items act on a profile's user, the magazine items on the user's own magazine (by its
            // target), leaving on a magazine the user contributes to
            toolbar.setMenuItemVisible(R.id.block_user, section.isProfileSection());
            toolbar.setMenuItemVisible(R.id.mute_user, section.isProfileSection() && section.getHeaderInfo() != null && section.getHeaderInfo().profileSectionLink != null);
            // The section counts as the user's own magazine when the user has a magazine for its
            // magazine target.
            boolean ownMagazine = flipboardManager.user.getMagazineByTarget(section.tocSection.magazineTarget) != null;
            toolbar.setMenuItemVisible(R.id.magazine_prefs, ownMagazine);
            toolbar.setMenuItemVisible(R.id.add_to_cover, ownMagazine);
            // the magazines hold their ids with the "auth/" prefix
            String magazineId = section.tocSection.remoteid.startsWith("auth/") ? section.tocSection.remoteid : "auth/" + section.tocSection.remoteid;
            // Complete is shown only when the user's contributor magazines contain the user's
            // magazine with the auth/-prefixed id.
            toolbar.setMenuItemVisible(R.id.complete, flipboardManager.user.contributorMagazines != null
                    && flipboardManager.user.contributorMagazines.contains(flipboardManager.user.getMagazineByRemoteId(magazineId)));
            toolbar.setMenuItemTitle(R.id.menu_share_from_toolbar,
                    getContext().getString(section.isProfileSection() ? R.string.action_share_profile : R.string.share_this_flipboard,
                            section.getTitle()));

            boolean hideDividers = false;
            // Dividers stay off when the title was hidden, on image pages other than the first, or
            // when the hide-fullbleed-dividers preference is on.
            if (titleHidden || (!isFirstPage && isImagePage) || flipboardManager.sharedPreferences.getBoolean("pref_key_hide_fullbleed_dividers", false)) {
                hideDividers = true;
            }

            // Masthead, private profile label or follow button
            {
                // The franchise title is upper-cased, and it is null when the group has no
                // franchise meta or no title.
                String franchiseTitle = group != null && group.franchiseMeta != null && group.franchiseMeta.title != null ? group.franchiseMeta.title.toUpperCase() : null;

                // A topic header wins over a franchise header. With neither, an inverted page
                // without a cover gets the shadow background. A new topic header view is inflated
                // and added on every call.
                if (showTopicHeader) {
                    TopicHeaderView headerView = (TopicHeaderView) LayoutInflater.from(header.getContext()).inflate(R.layout.topic_header, null);
                    headerView.setItem(section);
                    header.addView(headerView);
                } else if (!JavaUtil.isEmpty(franchiseTitle)) {
                    GroupFranchiseMeta franchise = group.franchiseMeta;

                    // Title text
                    String titleText = null;
                    if (franchise.item.reason != null) {
                        titleText = franchise.item.reason.text;
                    }
                    header.showFranchiseHeader(franchiseTitle, titleText, franchise.item.groupRenderHints, franchise.title, franchise.item.clickTrackingUrls, franchise.remoteId, franchise.item.clickValue);
                    // A franchise header always turns dividers back on and forces the inverted
                    // style, whatever the earlier rules chose.
                    hideDividers = false;
                    inverted = true;
                } else if (inverted && !hasCover) {
                    header.getView().setBackgroundResource(R.drawable.shadow);
                }

                toolbar.setInverted(inverted);

                boolean privateProfile = section.hasFlag("privateProfile");
                // The follow button appears only for non-local sections that have one, that the
                // user does not follow already, and that are neither private nor profile sections.
                if (!section.isLocal && section.hasFollowButton && !section.isFollowedBy(FlipboardManager.instance.user) && !privateProfile && !section.isProfileSection()) {
                    final FeedSectionLink link =
                            new FeedSectionLink(section, section.tocSection.feedType);
                    final String subtitle = this.subtitle;
                    toolbar.configureFollowButton(link, subtitle);
                } else {
                    toolbar.setFollowButtonVisibility(GONE);
                }
            }

            boolean topicFeed = FlipboardManager.instance.sharedPreferences.getBoolean("settings_topic_feed", false);
            // The else branch runs only in TAB root style when the section is tabbed or the
            // topic-feed setting is on.
            if (FlipboardManager.instance.getRootScreenStyle() != FlipboardManager$RootScreenStyle.TAB || (!section.isTabbed() && !topicFeed)) {
                // Media pages use the same padding on every side
                if (isImagePage || isVideoPage || isAudioPage) {
                    applyItemPaddings(getResources().getDimensionPixelSize(R.dimen.post_text_column_padding_top),
                            getResources().getDimensionPixelSize(R.dimen.post_text_column_padding_top));
                } else {
                    // Other pages use the vertical spacing between neighbours and the wider
                    // section spacing at page edges, as applyItemPaddings assigns them.
                    applyItemPaddings(getResources().getDimensionPixelSize(R.dimen.section_page_item_spacing_vertical),
                            getResources().getDimensionPixelSize(R.dimen.section_page_item_spacing));
                }

                // Header toolbar
                int secondaryText = inverted ? getResources().getColor(R.color.white)
                        : getResources().getColor(R.color.gray_alt3);

                // Hide the title when the group asks for it
                if (group.hideTitle) {
                    View titleView = toolbar.getTitleView();
                    if (titleView != null) {
                        titleView.setVisibility(GONE);
                    }
                }

                ConfigService service = FlipboardManager.instance.getConfigService(section.tocSection.service);
                FLTextIntf titleText = (FLTextIntf) findViewById(R.id.masthead);
                // Null when the section has no header info; otherwise the light logo for inverted
                // headers and the dark one for others.
                Image mastheadLogo = section.getHeaderInfo() == null ? null : inverted ? section.getHeaderInfo().mastheadLogoLight : section.getHeaderInfo().mastheadLogoDark;
                // The logo replaces the title text only for a config service that came from the
                // server and a logo with a valid URL. Otherwise the text title is shown and kept
                // current by the observer.
                if (service.fromServer && mastheadLogo != null && mastheadLogo.hasValidUrl()) {
                    FLImageView mastheadLogoView = (FLImageView) findViewById(R.id.masthead_logo);
                    mastheadLogoView.setDisableTapToDownload(true);
                    mastheadLogoView.setImage(mastheadLogo);
                    mastheadLogoView.setVisibility(View.VISIBLE);
                    mastheadLogoView.setAllowPreloadOnUIThread(true);
                    titleText.setVisibility(View.GONE);
                } else {
                    String sectionArticlesText = section.getTitle();
                    titleText.setText(sectionArticlesText);
                    // The same observer instance is reused on later calls and registered again
                    // with the section.
                    if (sectionObserver == null) {
                        sectionObserver = new SectionPageTitleObserver(this, titleText);
                    }
                    section.addObserver(sectionObserver);
                    titleText.setTextColor(secondaryText);
                }
                View titleView = header.getCompositeToolbar().getTitleView();
                if (titleView != null) {
                    ImageView button = (ImageView) titleView.findViewById(R.id.button_section_title);
                    // Starts the subscription that shows or hides the chevron button as
                    // subsections become known.
                    loadMastheadLogo();
                    // The chevron is tinted white on inverted headers and black otherwise, and the
                    // tag marks the title for white icons.
                    button.setImageDrawable(ColorFilterUtil.applyColorFilter(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_down, null), inverted ? Color.WHITE : Color.BLACK));
                    if (inverted) {
                        titleView.setTag("use_white_icons");
                    }
                }
                // Dividers are only ever enabled here; this method never turns them off.
                if (!hideDividers) {
                    toolbar.setDividerEnabled(true);
                }
                final boolean fromThirdParty = openedFromThirdParty;
                toolbar.setOpenedFromThirdParty(fromThirdParty);
                // The store checkout item is hidden unless the section's header info has a
                // checkout URL.
                if (User.isNotInLaunchActivity() && (section.getHeaderInfo() == null || section.getHeaderInfo().ecommerceCheckoutURL == null)) {
                    toolbar.setMenuItemVisible(R.id.menu_checkout_flippy_store, false);
                }
                String sectionDensity = SettingsDensityActivity.getDensityLabel(section.getDensity(), true);
                // The title becomes the article-options string, a colon and the section's density
                // label.
                toolbar.setMenuItemTitle(R.id.menu_settings_article_options_flownow,
                        flipboardManager.appContext.getResources().getString(R.string.settings_article_options) + ": " + sectionDensity);
                // Outside debug mode the debug-only items are removed from the menu, not just
                // hidden.
                if (!flipboardManager.debugMode) {
                    toolbar.removeMenuItem(R.id.menu_log_data);
                    toolbar.removeMenuItem(R.id.menu_logout);
                    toolbar.removeMenuItem(R.id.debug_add_ten_pages);
                    toolbar.removeMenuItem(R.id.debug_add_native_ad);
                    toolbar.removeMenuItem(R.id.sync);
                    toolbar.removeMenuItem(R.id.bypass_shortener);
                }
            } else {
                // Zero steps clear the padding of items that take the stepped case, and resetting
                // the stroke paint drops its colour and style.
                applyItemPaddings(0, 0);
                strokePaint.reset();
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts from the full spec size and takes off the scrubber height and, when the header is
     * shown, the header height. It measures each item into its area and then re-measures
     * full-width image-right posts with their average content height. For example, a 1000 px spec
     * with a 100 px scrubber and a 150 px header reports 750.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (scrubber != null) {
            // A zero height means the scrubber was not measured yet, so it is measured here to get
            // a height to subtract.
            if (scrubber.getMeasuredHeight() == 0) {
                // The scrubber has not been measured yet
                scrubber.measure(widthMeasureSpec, heightMeasureSpec);
            }
            height -= scrubber.getMeasuredChildHeight();
        }

        int headerHeightPx = 0;
        if (header.getVisibility() != GONE) {
            // The header gets the exact page width and any height it needs, and that height is
            // taken off the space for items.
            header.getView().measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            headerHeightPx = header.getView().getMeasuredHeight();
        }
        height -= headerHeightPx;

        layoutItems(width, height, itemViews, 0);

        int totalHeight = 0;
        int count = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            // Uses the height left after the scrubber and header, the same orientation test that
            // layoutItems makes.
            boolean isPortrait = width < height;
            View child = itemViews.get(i);
            SectionPageTemplate.Area area = template.getAreas(isPortrait).get(i);
            FeedItem item = items.get(i);
            if (isImageRightItem(item, area, child)) {
                totalHeight += ((PostItemView) child).getItemLayout().getContentHeight();
                count++;
            }
        }

        // The second pass runs only when at least two items qualify. For example, content heights
        // of 300 and 400 average to 350, and only those two views are measured again.
        if (count > 1) {
            // Let's average the height with items alongside the image
            int avgHeight = totalHeight / count;
            layoutItems(width, height, itemViews, avgHeight);
        }

        // The divider overlay covers the whole reduced page area exactly.
        if (itemDividerView != null) {
            itemDividerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(width, height);
    }

    /**
     * True only for a non-null item shown by a PostItemView whose raw area width is the full page
     * width, on a page with more than one item, in a section that is not enumerated, with one of
     * the two image-right layouts.
     */
    private boolean isImageRightItem(FeedItem item, SectionPageTemplate.Area area, View child) {
        if (item != null && child instanceof PostItemView && area.width == 1f && items.size() > 1) {
            if (!section.tocSection.enumerated) {
                PostItemPhone$Layout layout = ((PostItemView) child).getItemLayout().getLayout();
                if (layout != null && (layout == PostItemPhone$Layout.IMAGE_RIGHT_FULL_HEIGHT || layout == PostItemPhone$Layout.IMAGE_RIGHT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With avgHeight 0, every item is measured exactly to its area scaled by width and height.
     * With a non-zero avgHeight, only image-right items are measured, after each is given that
     * average.
     */
    private void layoutItems(int width, int height, List<View> itemViews, int avgHeight) {
        boolean isPortrait = width < height;
        boolean useAvgHeight = avgHeight != 0;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            SectionPageTemplate.Area area = template.getAreas(isPortrait).get(i);
            FeedItem item = items.get(i);
            // do layout on only imageright items if avgHeight is given
            if (!useAvgHeight || isImageRightItem(item, area, child)) {
                // Fractions are truncated to whole pixels. For example, width 1000 with an area
                // width of 0.333 gives 333 px.
                int areaWidth = (int) (width * area.getWidth(isPortrait));
                int areaHeight = (int) (height * area.getHeight(isPortrait));
                int availableHeight = height;
                // Items at the top of the first page also take the header's space
                if (isFirstPage && area.getY(isPortrait) == 0f && header.getView().getVisibility() != GONE) {
                    areaHeight += header.getView().getMeasuredHeight();
                    availableHeight += header.getView().getMeasuredHeight();
                }
                int areaX = (int) (width * area.getX(isPortrait));
                int areaY = (int) (height * area.getY(isPortrait));
                // Clamps to the page. For example, width 1000 with x 0.6 and width 0.5 gives areaX
                // 600 and a width of min(400, 500), which is 400.
                areaWidth = Math.min(width - areaX, areaWidth);
                // Clamped against the available height, which includes the header for top areas on
                // the first page, so those areas can reach under the header.
                areaHeight = Math.min(availableHeight - areaY, areaHeight);
                if (useAvgHeight) {
                    ((PostItemView) child).getItemLayout().setAverageHeight(avgHeight);
                }
                child.measure(MeasureSpec.makeMeasureSpec(areaWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(areaHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Places each item at its area fractions. Width and height come from the given bounds less the
     * scrubber, and positions sit below the header except for top areas on the first page.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        if (scrubber != null) {
            height -= scrubber.getMeasuredChildHeight();
        }
        
        int headerHeightPx = 0;
        if (header.getVisibility() != GONE) {
            headerHeightPx = header.getView().getMeasuredHeight();
        }

        boolean isPortrait = width < height;
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            SectionPageTemplate.Area area = template.getAreas(isPortrait).get(i);
            int x = (int) (width * area.getX(isPortrait));
            int y;

            if (isFirstPage && area.getY(isPortrait) == 0f) {
                // Matches the extra header height added in layoutItems, so these items start at
                // the top and run under the header.
                y = 0;
            } else {
                // Vertical fractions apply to the space under the header and are then shifted down
                // by it. For example, height 900, header 100 and fraction 0.5 give 400 + 100,
                // which is 500.
                y = (int) ((height - headerHeightPx) * area.getY(isPortrait)) + headerHeightPx;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }

        if (header.getVisibility() != GONE) {
            // Pinned to the top at full width; it draws over items because addItemView moved it to
            // the front.
            header.getView().layout(0, 0, width, header.getView().getMeasuredHeight());
        }
        if (itemDividerView != null) {
            // The overlay is laid out from the page origin at its measured size.
            itemDividerView.layout(0, 0, itemDividerView.getMeasuredWidth(), itemDividerView.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the debug text appears on top of them.
        super.dispatchDraw(canvas);

        if (FlipboardManager.instance.debugMode && log.enabled) {
            drawDebugScores(canvas);
        }
    }

    /**
     * Hides the title and sets flags that keep a covered page's header uninverted and make it show
     * the topic header. Call before updateHeader.
     */
    final void setCoverMode() {
        hideToolbarTitle();
        hasCover = true;
        showTopicHeader = true;
    }

    void setIsImagePage(boolean isImagePage) {
        this.isImagePage = isImagePage;
    }

    void setIsVideoPage(boolean isVideoPage) {
        this.isVideoPage = isVideoPage;
    }

    void setIsAudioPage(boolean isAudioPage) {
        this.isAudioPage = isAudioPage;
    }

    void setIsSectionTilePage(boolean isSectionTilePage) {
        this.isSectionTilePage = isSectionTilePage;
    }

    /**
     * Returns its argument unchanged. The background resource 0 clears the highlight, and the
     * header follows on the next updateHeader.
     */
    final boolean setHighlighted(boolean isHighLighted) {
        this.highlighted = isHighLighted;
        this.setBackgroundResource(isHighLighted ? R.color.scrubber_selected : 0);
        return isHighLighted;
    }

    void setIsOpenedFromThirdParty(boolean isOpenedFromThirdParty) {
        this.openedFromThirdParty = isOpenedFromThirdParty;
    }

    /**
     * Throws when there is no section. Each item is given to the view at the same index when that
     * view is an ItemView, and pagebox items also receive the group's sidebar group. Each item
     * without a view is reported through the crash handler, whose listener adds the items and
     * counts. Afterwards the current audio state is replayed.
     */
    public final void applyItems() {
        if (section == null) {
            throw new IllegalStateException("Section must be set before applying items");
        }

        // UI has been built, now with data, let's fill it in
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (i < itemViews.size()) {
                View view = itemViews.get(i);
                if (view instanceof ItemView) {
                    ((ItemView) view).setItem(section, item);

                    if (item.isPagebox()) {
                        ((PageboxView) view).setPagebox(group.sidebarGroup);
                    }
                }
            } else {
                ExceptionHandler.saveException(new IllegalStateException("SectionPage: number of subViews mismatch with number of items"), new SectionPageCrashListener(this));
            }
        }
        FLAudioManager audioManager = FLAudioManager.instance;
        if (audioManager != null && (audioManager.isPlaying() || audioManager.isBuffering())) {
            // Playing takes precedence over buffering when the manager reports both.
            FLAudioManager$AudioState state = audioManager.isPlaying() ? FLAudioManager$AudioState.PLAYING : FLAudioManager$AudioState.BUFFERING;
            updateAudioState(state, audioManager.getCurrentItem());
        }
    }

    /**
     * Every audio view on the page receives the state with the item, including audio views that
     * show other items.
     */
    public final void updateAudioState(final FLAudioManager$AudioState state, final FeedItem item) {
        for (View view : itemViews) {
            if (view instanceof AudioView) {
                final AudioView finalView = (AudioView) view;
                finalView.updateAudioState(item, state);
            }
        }
    }

    /**
     * For each area that has a view, draws the fit score and its reason text 50 px right of the
     * view's left edge at its vertical middle. It stops at the first area without a view.
     */
    protected void drawDebugScores(Canvas canvas) {
        if (!itemViews.isEmpty()) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            boolean isPortrait = height > width;

            int i = 0;
            for (SectionPageTemplate.Area area : template.getAreas(isPortrait)) {
                if (i < itemViews.size()) {
                    View child = itemViews.get(i);
                    StringBuilder why = new StringBuilder();
                    double score = Group.computeFitScore(width, height, area, section, items.get(i), isPortrait, why);
                    canvas.drawText("Score: " + score + " why: " + why.toString(),
                            child.getX() + 50, child.getY() + child.getHeight() / 2, debugPaint);
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Does nothing without a title view or chevron button. Otherwise it subscribes to the
     * section's subsection availability, and SectionPageTitleAction shows the button and sets up
     * the title for each value.
     */
    public final void loadMastheadLogo() {
        View titleView = header.toolbar.getTitleView();
        if (titleView != null) {
            final ImageView button = (ImageView) titleView.findViewById(R.id.button_section_title);
            if (button == null) {
                return;
            }
            final View finalTitleView = titleView;
            section.getSubsectionsAvailable()
                    .subscribe(new SectionPageTitleAction(this, button, finalTitleView));
        }
    }

    /**
     * Always true here, so display logging in onPageSelected depends only on the other conditions.
     */
    public boolean canPreload() {
        return true;
    }

    @Override
    public final void onPageSelected(boolean selected, int pageIndex) {
        // Log the displayed items once, the first time the page is selected
        if (selected && pageIndex == 0 && canPreload() && !group.itemsDisplayLogged) {
            // On a computation thread, SectionPageItemsFunc flattens each item, the results are
            // collected into one list, and SectionPageDisplayAction logs it.
            Observable.from(items)
                    .subscribeOn(Schedulers.computation())
                    .flatMap(new SectionPageItemsFunc(this))
                    .toList()
                    .subscribe(new SectionPageDisplayAction(this));
            // Set right away, before the background logging runs, so later selections of this
            // group do not log again.
            group.itemsDisplayLogged = true;
        }

        // The pagebox event is sent only when the selected page at index 0 has a pagebox group
        // with render hints.
        if (pageIndex == 0 && selected && group.hasPagebox) {
            SidebarGroup pageboxGroup = group.sidebarGroup;
            if (pageboxGroup != null) {
                SidebarGroup$RenderHints hints = pageboxGroup.getPageboxHints();
                if (hints != null) {
                    UsageEvent event = UsageEvent.create(UsageEvent.EventAction.pagebox_display, UsageEvent.EventCategory.section)
                            .set(UsageEvent.CommonEventData.section_id, section.tocSection.remoteid)
                            .set(UsageEvent.CommonEventData.display_style, hints.type)
                            .set(UsageEvent.CommonEventData.page_num, hints.pageIndex)
                            .set(UsageEvent.CommonEventData.type, pageboxGroup.usageType);
                    if (pageboxGroup.items != null) {
                        // number_items is the count after FlipboardUtil filters the pagebox items.
                        List<FeedItem> feedItems = FlipboardUtil.filterItems(pageboxGroup.items);
                        event.set(UsageEvent.CommonEventData.number_items, feedItems.size());
                    }
                    event.submit();
                }
            }
        }

        ConfigSetting configSetting = FlipboardManager.instance.getConfigSetting();
        NetworkManager networkManager = NetworkManager.instance;
        boolean isMetered = false;
        // Metered networks are detected only on Jelly Bean and later; older devices always use the
        // Wi-Fi window.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                networkManager.connectivityManager.isActiveNetworkMetered()) {
            isMetered = true;
        }
        // For example, with a window of 2, a selected page preloads when its index is from -2 to
        // 2.
        int preloadWindow = isMetered ? configSetting.PreloadItemContentWindowCellular : (int) configSetting.PreloadItemContentWindowWifi;

        if (Math.abs(pageIndex) <= preloadWindow && selected) {
            // Each item is passed to ItemUtil's download action on a computation thread.
            Observable.from(items)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(ItemUtil.downloadAction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Remove the observer so section page won't leak
        if (sectionObserver != null) {
            section.removeObserver(sectionObserver);
            // Cleared so the next updateHeader after a re-attach creates and registers a new
            // observer.
            sectionObserver = null;
        }
    }
}
