/*
 * Builds one page of a section feed from a group of feed items. getPageForGroup creates the page
 * and flags it by the group's media type. It then walks the items in order, pairing each with the
 * template area at the same index for the current orientation. For each item it picks a view (a
 * home feed cover, a pagebox view, or what createItemView returns), sets page flags such as
 * isFirstPage, hasCover and isOnlyPage, wires click, long-click and social action listeners, and
 * adds the view to the page. createItemView picks the layout from the item's own type checks, and
 * calls itself to build the child view wrapped by activity items and native ads.
 */
package flipboard.gui.section;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.item.EducationModuleView;
import flipboard.gui.item.HomeFeedCoverView;
import flipboard.gui.item.ListItemView;
import flipboard.gui.item.PageboxPaginatedCarousel;
import flipboard.gui.item.PostItemEnumeratedView;
import flipboard.gui.section.cover.SectionCover;
import flipboard.gui.section.header.ProfileCover;
import flipboard.gui.section.item.ActivityItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.ImageItemViewTablet;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.ProfileBioItemView;
import flipboard.gui.section.item.ProfileSummaryItemView;
import flipboard.gui.section.item.SectionLinkItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.gui.toc.CoverPage;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.SocialHelper;

import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

/**
 * Holds only static helpers; no state is kept between calls.
 */
public class SectionViewAdapter {
    /**
     * Items whose view cannot be built are skipped, so the page may hold fewer views than the
     * group has items. The group's template must give at least as many areas for the current
     * orientation as the group has items, because area i is fetched for item i.
     * itemDisplayedCounter is handed to the page as is, so pages built with the same counter share
     * one count.
     */
    public static SectionPage getPageForGroup(final FlipboardActivity activity, final Section mSection, Group group, AtomicInteger itemDisplayedCounter, View.OnClickListener clickListener, View.OnLongClickListener longClickListener, String referringItemId) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        FlipboardApplication flipboardApplication = FlipboardApplication.instance;

        SectionPage page = new SectionPage(activity, group, mSection, referringItemId);
        page.setItemDisplayedCounter(itemDisplayedCounter);
        // Only a SectionFragment passed as click listener gets this menu wiring; with any other
        // listener the header toolbar's menu listener is left untouched.
        if (clickListener instanceof SectionFragment) {
            // every page of a section, however it is built or rebuilt, hands its menu taps to the section's fragment
            page.header.getCompositeToolbar().setMenuItemClickListener(new SectionFragment$32$2(new SectionFragment$32((SectionFragment) clickListener, activity)));
        }

        boolean isImageGroup = false;
        boolean isInverted = false;
        // The checks run in this order and the first match wins, so a group holding both image and
        // video items becomes an image page only. Only image pages can be inverted, and only in
        // tablet mode.
        if (group.hasItemType("image")) {
            page.setIsImagePage(true);
            isInverted = flipboardApplication.isTabletMode;
        } else if (group.hasItemType("video")) {
            page.setIsVideoPage(true);
        } else if (group.hasItemType("section")) {
            page.setIsSectionTilePage(true);
        } else if (group.hasItemType("audio")) {
            page.setIsAudioPage(true);
        }
        // The value setHighlighted returns is passed to createItemView as isInverted, where it
        // picks the background of each non-cover item view.
        isImageGroup = page.setHighlighted(isInverted);

        // Orientation is read once per page, so every area lookup and full-bleed check below uses
        // the same value.
        boolean isPortrait = flipboardApplication.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        for (int i = 0; i < group.items.size(); i++) {
            FeedItem item = group.items.get(i);
            String itemType = item.type;
            // A null type, or one whose lowercase form is not in the known set, counts as unknown.
            // In debug mode the item's JSON is attached to a saved exception; otherwise only a
            // performance event is submitted.
            if (itemType == null || !SectionFragment.sectionItemTypes.contains(itemType.toLowerCase())) {
                if (flipboardManager.debugMode) {
                    final FeedItem unknownItem = item;
                    ExceptionHandler.saveException(new IllegalStateException("Unknown item in group"), new FlCrashListener() {
                        @Override
                        public final String getDescription() {
                            return JsonSerializationWrapper.toJson(unknownItem);
                        }
                    });
                } else {
                    FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "unknown_item_in_group");
                }
                // unknown items are rendered as status items, using the first referring item when there is one
                itemType = "status";
                if (item.referredByItems != null && item.referredByItems.size() > 0) {
                    // The replacement item is used for everything below, including the excerpt and
                    // title checks, createItemView and the badge check. itemType only steers the
                    // page flag branches; createItemView picks its layout from the item's own type
                    // checks.
                    item = item.referredByItems.get(0);
                }
            }

            // render the item
            SectionPageTemplate.Area absoluteArea = group.template.getAreas(isPortrait).get(i);

            // True when the area allows full bleed in the current orientation, for example
            // portrait with fullBleedPortrait set.
            boolean shouldFullBleedForArea = (isPortrait && absoluteArea.fullBleedPortrait || !isPortrait && absoluteArea.fullBleedLandscape);

            // no full bleed for native ads, special sections on phones or followed sections
            final boolean isNativeAd = group.nativeAd != null;
            final boolean isSectionViewForFollowing = mSection.isSpecial() && FlipboardApplication.instance.isPhone();
            final boolean isMySectionCoverPage = mSection.isFollowing();
            // For example, a portrait area with fullBleedPortrait in an ordinary section that is
            // not followed and has no native ad gives true; the same area in a followed section
            // gives false. createItemView repeats this computation for the view itself.
            boolean allowFullBleed = (shouldFullBleedForArea && !isNativeAd && !isSectionViewForFollowing && !isMySectionCoverPage);
            boolean hasExcerpt = !TextUtils.isEmpty(item.getStrippedExcerptText());
            boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;

            ViewGroup itemView = null;
            // Cover groups ignore the item type: every item of such a group inflates a home feed
            // cover bound with a null item. The page is marked as a cover and a first page, and it
            // is set not highlighted, which overrides the highlight set above.
            if (group.isCover) {
                HomeFeedCoverView homeFeedCoverView = (HomeFeedCoverView) View.inflate(activity, R.layout.section_page_home_feed_cover, null);
                itemView = homeFeedCoverView;
                homeFeedCoverView.setItem(mSection, null);
                page.hasCover = true;
                page.setHighlighted(false);
                page.isFirstPage = true;
            } else if (itemType.equals("pagebox")) {
                SidebarGroup sidebarGroup = group.sidebarGroup;
                SidebarGroup$RenderHints hints = sidebarGroup.getPageboxHints();
                final boolean isPhone = flipboardApplication.isPhone();
                switch (hints.type) {
                    case "pageboxCarousel":
                        PageboxPaginatedCarousel carousel = (PageboxPaginatedCarousel) View.inflate(activity, R.layout.pagebox_carousel, null);
                        itemView = carousel;
                        // Only the carousel is bound to the section here; the other pagebox
                        // layouts are inflated without binding.
                        page.isFirstPage = true;
                        carousel.setItem(mSection, null);
                        break;
                    case "pageboxGrid":
                        itemView = (ViewGroup) View.inflate(activity, R.layout.pagebox_grid, null);
                        break;
                    case "pageboxList":
                        itemView = (ViewGroup) View.inflate(activity, isPhone ? R.layout.pagebox_list_phone : R.layout.pagebox_list, null);
                        // List pageboxes use the phone layout on phones and count as the first
                        // page only there.
                        page.isFirstPage = isPhone;
                        break;

                    case "pageboxAddService":
                    case "pageboxCompleteProfile":
                    case "pageboxCreateAccount":
                    case "pageboxFindFriends":
                        itemView = new EducationModuleView(activity);
                        break;
                    case "recommendedMagmakers":
                    case "pageboxSuggestedFollows":
                        itemView = (ViewGroup) View.inflate(activity, R.layout.pagebox_list_phone, null);
                        break;
                    case "recommendedTopics":
                        itemView = (ViewGroup) View.inflate(activity, R.layout.pagebox_list_phone, null);
                        break;
                }
            } else {
                // postNumber is the item's position across the feed: with itemIndex 10, the third
                // item (i = 2) gets 12, which enumerated sections show on the post.
                itemView = createItemView(LayoutInflater.from(activity), page, mSection, item, absoluteArea, isImageGroup, isNativeAd,
                        group.itemIndex + i, group.template.getNumberOfItems(), clickListener, longClickListener);
                final boolean isPhone = flipboardApplication.isPhone();
                // The branches below only set page flags. They mirror createItemView's choices but
                // test itemType, which is "status" for unknown items, so such items match none of
                // the string checks.
                if (
                        itemType.equals("image") ||
                                (itemType.equals("post") && !hasExcerpt && !hasTitle && item.getImage() != null) ||
                                itemType.equals("video")) {
                    // Long image with proper aspect ratio
                    if (!flipboardApplication.isTabletMode && ImageItemViewPhone.matchesScreenAspect(item, absoluteArea.getWidth(isPortrait), absoluteArea.getHeight(isPortrait)) && allowFullBleed) {
                        page.isFirstPage = true;
                    }
                } else if (itemType.equals("post") || itemType.equals("promotedAction")) {
                    // Post (with large images) which matches our full bleed parameters
                    if (!mSection.tocSection.enumerated) {
                        // A post with 12 or more images in a single-area template counts as a
                        // gallery and never makes a first page. For example, 15 images in one area
                        // is a gallery, while 15 images in a two-area template is not.
                        final boolean isGallery = item.getImageCount() >= 12 && group.template.areas.size() == 1;
                        if (!isGallery && allowFullBleed && item.canShowFullBleedImage(absoluteArea.getWidth(isPortrait), absoluteArea.getHeight(isPortrait))) {
                            page.isFirstPage = true;
                        }
                    }
                } else if (item.isAlbum()) {
                    // Album
                    if (item.items != null && !item.items.isEmpty()) {
                        // An album that has items marks the page as its only page, but only when
                        // it is the first and only item of the group.
                        if (i == 0 && group.items.size() == 1) {
                            page.isOnlyPage = true;
                        }
                    }
                } else if (itemType.equals("audio")) {
                    // Audio bar
                    if (!flipboardApplication.isTabletMode && allowFullBleed) {
                        page.isFirstPage = true;
                    }
                } else if (itemType.equals("section")) {
                    // Section tiles are first pages only on phones, and only when full bleed is
                    // allowed; on tablets this is always false.
                    page.isFirstPage = isPhone ? allowFullBleed : false;
                } else if (itemType.equals("sectionCover")) {
                    // With the tab root screen style, a section cover also counts as the page
                    // cover. It is always highlighted and shows no toolbar title, and it is a
                    // first page only when full bleed is allowed.
                    if (flipboardManager.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB) {
                        page.hasCover = true;
                    }
                    page.setHighlighted(true);
                    page.isFirstPage = allowFullBleed;
                    page.hideToolbarTitle();
                } else if (itemType.equals("synthetic-client-app-cover")) {
                    page.isFirstPage = true;
                    page.setHighlighted(true);
                    page.hideToolbarTitle();
                } else if (item.isProfileCover()) {
                    // On phones a profile cover is a full cover page. On tablets it is a first
                    // page only in portrait, where the toolbar title is hidden.
                    if (isPhone) {
                        page.hasCover = true;
                        page.isFirstPage = true;
                        page.setHighlighted(false);
                        page.hideToolbarTitle();
                    } else {
                        page.isFirstPage = false;
                        if (isPortrait) {
                            page.isFirstPage = true;
                            page.hideToolbarTitle();
                        }
                    }
                }
            }

            if (itemView != null) {
                // Inflating with itemView as the root adds the badge layout as a child and returns
                // itemView itself, so the cast keeps the same view.
                if (mSection.showsBadge(item)) {
                    itemView = (ViewGroup) View.inflate(itemView.getContext(), R.layout.item_sub_badge, itemView);
                }
                // Listeners go on every item view, the home feed cover included.
                itemView.setOnClickListener(clickListener);
                itemView.setOnLongClickListener(longClickListener);

                if (!group.isCover) {
                    // Like, comment and share buttons all start the same share flip; cover pages
                    // skip this wiring. In restricted mode the buttons are made invisible, which
                    // keeps their space in the layout.
                    int[] actionResources = { R.id.item_action_like, R.id.item_action_comment, R.id.item_action_share };
                    for (int actionResource : actionResources) {
                        View actionView = itemView.findViewById(actionResource);
                        if (actionView != null) {
                            if (FlipboardManager.isRestricted()) {
                                actionView.setVisibility(View.INVISIBLE);
                            } else {
                                final ViewGroup itemGroup = itemView;
                                actionView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The item is read from the item view's tag at tap time,
                                        // not captured when the listener is created.
                                        FeedItem feedItem = (FeedItem) itemGroup.getTag();
                                        SocialHelper.animateShareFlip(activity, itemGroup, mSection, feedItem,
                                                UsageEvent.SocialActionNavFrom.layout);
                                    }
                                });
                            }
                        }
                    }
                }

                // Views are added in the group's item order.
                page.addItemView(itemView);
            } else if (flipboardManager.debugMode) {
                final FeedItem crashItem = item;
                ExceptionHandler.saveException(new IllegalStateException("SectionFragment.getPageForGroup: itemView == null"), new FlCrashListener() {
                    @Override
                    public final String getDescription() {
                        return new StringBuilder().append(crashItem == null ? "item is null" : crashItem.toString()).append("\n").toString();
                    }
                });
            }
        }
        return page;
    }

    /**
     * Inflates the appropriate View instance for this item in relation to it's containing Section.
     * This may return null if the feed item cannot be inflated.
     *
     * @param inflater the LayoutInflater
     * @param parent the parent page of this view
     * @param section The section that contains this item
     * @param item The item to be rendered
     * @param absoluteArea the area to render the item into, including the full page width
     * @param isInverted whether the item is has inverted color
     * @param isAd whether the item has ad
     * @return an inflated (but not attached) item View object, or null if there was an error.
     */
    private static ViewGroup createItemView(
            LayoutInflater inflater,
            ViewGroup parent,
            Section section,
            FeedItem item,
            SectionPageTemplate.Area absoluteArea,
            boolean isInverted,
            boolean isAd,
            int postNumber,
            int numberOfPostItems,
            View.OnClickListener coverClickListener,
            View.OnLongClickListener longClickListener) {
        ViewGroup itemView = null;
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isFullBleed = isPortrait && absoluteArea.fullBleedPortrait || !isPortrait && absoluteArea.fullBleedLandscape;

        // no full bleed for native ads, special sections on phones or followed sections
        final boolean isSectionViewForFollowing = section.isSpecial() && FlipboardApplication.instance.isPhone();
        final boolean isMySectionCoverPage = section.isFollowing();
        // This is the same full-bleed rule as in getPageForGroup, except that isAd comes from the
        // caller instead of the group. The nested calls below pass true, so wrapped children never
        // bleed.
        isFullBleed = (isFullBleed && !isAd && !isSectionViewForFollowing && !isMySectionCoverPage);
        boolean hasExcerpt = !TextUtils.isEmpty(item.getStrippedExcerptText());
        boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;

        // wide areas use the wide layout variants
        boolean isDoubleFullBleed = absoluteArea.getWidth(isPortrait) * AndroidUtil.getScreenWidth() / (absoluteArea.getHeight(isPortrait) * (AndroidUtil.getScreenHeight())) > 1.25f;

        // The checks run top to bottom and the first match wins. Status comes first, and a post
        // with an image but no excerpt or title is shown as an image. A type matched by none of
        // the checks returns null.
        if (item.isStatus()) {
            itemView = (StatusItemView) inflater.inflate(R.layout.status_item, parent, false);
        } else if (item.isImage() || (item.isPost() && !hasExcerpt && !hasTitle && item.getImage() != null) || item.isVideo()) {
            // Long image with proper aspect ratio
            if (FlipboardApplication.instance.isTabletMode) {
                // On tablets the image view is not set full bleed or inverted here, and the item
                // is tagged on the inner image view rather than on the item view.
                ImageItemViewTablet imageItemView = (ImageItemViewTablet) inflater.inflate(R.layout.image_item_view_tablet, parent, false);
                imageItemView.findViewById(R.id.image).setTag(item);
                itemView = imageItemView;
            } else {
                ImageItemViewPhone imageItemView = (ImageItemViewPhone) inflater.inflate(R.layout.image_item_view_phone, parent, false);
                imageItemView.findViewById(R.id.image).setTag(item);
                imageItemView.setInverted(isInverted);
                // Phones bleed only when the item's aspect matches the area and full bleed is
                // allowed for this area.
                imageItemView.setIsFullBleed(ImageItemViewPhone.matchesScreenAspect(item, absoluteArea.getWidth(isPortrait), absoluteArea.getHeight(isPortrait)) && isFullBleed);
                itemView = imageItemView;
            }
        } else if (item.isPost() || item.isType("promotedAction")) {
            // Enumerated sections show a numbered post using postNumber and skip all full-bleed
            // handling.
            if (section.tocSection.enumerated) {
                PostItemEnumeratedView postItemEnumeratedView = (PostItemEnumeratedView) inflater.inflate(R.layout.post_item_enumerated, parent, false);
                postItemEnumeratedView.setNumber(postNumber);
                postItemEnumeratedView.setTag(item);
                itemView = postItemEnumeratedView;
            } else {
                PostItemView postItemView = (PostItemView) inflater.inflate(R.layout.post_item, parent, false);
                // Post (with large images) which matches our full bleed parameters
                final boolean isGallery = item.getImageCount() >= 12 && numberOfPostItems == 1;
                // The post may bleed only from an area at the top (y 0) that spans the full width
                // (1), in a template with one item or at least three. A two-item template, or the
                // 0 passed by nested calls, never qualifies.
                postItemView.setCanFullBleed(absoluteArea.getY(isPortrait) == 0 && absoluteArea.getWidth(isPortrait) == 1
                        && (numberOfPostItems == 1 || numberOfPostItems >= 3));
                if (!isGallery && isFullBleed && item.canShowFullBleedImage(absoluteArea.getWidth(isPortrait), absoluteArea.getHeight(isPortrait))) {
                    postItemView.setIsFullBleed(true);
                }
                postItemView.setIsGalleryPost(isGallery);
                postItemView.setTag(item);
                itemView = postItemView;
            }
        } else if (item.isAlbum()) {
            // Album
            if (item.items != null && !item.items.isEmpty()) {
                AlbumItemView albumItemView = (AlbumItemView) inflater.inflate(R.layout.album_item, parent, false);
                albumItemView.findViewById(R.id.image).setTag(item);
                itemView = albumItemView;
            }
        } else if (item.isAudio()) {
            AudioView audioView;
            // Audio bar
            if (isDoubleFullBleed) {
                audioView = (AudioView) inflater.inflate(R.layout.audio_view_full, parent, false);
                itemView = audioView;
            } else {
                audioView = (AudioView) inflater.inflate(R.layout.audio_view, parent, false);
                itemView = audioView;
            }
            // On phones, a full-bleed audio view gets top padding equal to the ad label size.
            // Otherwise the top padding is zero, and the other sides are always zero.
            audioView.clickEnabled = true;
            audioView.setPadding(
                    0,
                    (isFullBleed && FlipboardApplication.instance.isPhone()) ?
                            itemView.getResources().getDimensionPixelSize(R.dimen.feed_item_ad_label_size) : 0,
                    0, 0);
            itemView.setTag(item);
        } else if (item.isType("list")) {
            itemView = (ListItemView) inflater.inflate(R.layout.list_item, parent, false);
        } else if (item.isSection()) {
            SectionLinkItemView sectionView;
            // Section links pick the tablet layout for wide areas and the phone layout otherwise,
            // whatever the device.
            if (isDoubleFullBleed) {
                sectionView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_view_tablet, parent, false);
                itemView = sectionView;
            } else {
                sectionView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_view_phone, parent, false);
                itemView = sectionView;
            }
            sectionView.setIsFullBleed(isFullBleed);
            itemView.setTag(item);
        } else if (item.isSectionCover()) {
            itemView = (SectionCover) inflater.inflate(R.layout.section_cover, parent, false);
            itemView.setTag(item);
        } else if (item.isAppCover()) {
            CoverPage coverPage = (CoverPage) inflater.inflate(R.layout.app_cover_page, parent, false);
            coverPage.bind();
            itemView = coverPage;
        } else if (item.isProfileCover()) {
            // Profile covers use the cover layout on phones and the bio layout elsewhere.
            if (FlipboardApplication.instance.isPhone()) {
                itemView = (ProfileCover) inflater.inflate(R.layout.profile_cover, parent, false);
            } else {
                itemView = (ProfileBioItemView) inflater.inflate(R.layout.profile_bio, parent, false);
            }
        } else if (item.isProfileSummaryItem()) {
            itemView = (ProfileSummaryItemView) inflater.inflate(R.layout.profile_summary_item, parent, false);
        } else if (item.isType("synthetic-action-refresh")) {
            itemView = (ViewGroup) inflater.inflate(R.layout.action_refresh, parent, false);
        } else if (item.isActivityItem()) {
            // An activity item wraps a view built for the item it refers to, so refersTo must be
            // set. The nested call passes isAd true, which turns off full bleed for the child, and
            // zeros for the post number and count. If the child cannot be built, the whole
            // activity item is dropped; otherwise both views are tagged with the referred item.
            itemView = (ActivityItemView) inflater.inflate(R.layout.activity_item, parent, false);
            ActivityItemView activityItemView = (ActivityItemView) itemView;
            ViewGroup root = createItemView(inflater, activityItemView, section, item.refersTo, absoluteArea, false, true, 0, 0, coverClickListener, longClickListener);

            if (root != null) {
                activityItemView.setChildView(root);
                itemView.setTag(item.refersTo);
                root.setTag(item.refersTo);
            } else {
                itemView = null;
            }
        } else if (item.isNativeAd()) {
            NativeAdItemView nativeAdView = (NativeAdItemView) inflater.inflate(R.layout.native_ad_item, parent, false);
            // The native ad wraps a view built for its referred item in the same way, and is
            // dropped if that child is null. The child always gets the long-click listener; the
            // click listener and both tags are added only when the referred item has no Facebook
            // native ad object.
            ViewGroup root = createItemView(inflater, nativeAdView, section, item.refersTo, absoluteArea, false, true, 0, 0, coverClickListener, longClickListener);
            if (root != null) {
                root.setOnLongClickListener(longClickListener);
                if (item.refersTo.facebookNativeAd == null) {
                    root.setOnClickListener(coverClickListener);
                    root.setTag(item.refersTo);
                    nativeAdView.setTag(item.refersTo);
                }
                nativeAdView.setChildView(root);
                itemView = nativeAdView;
            } else {
                itemView = null;
            }
        } else if (item.isRateMe()) {
            itemView = (ViewGroup) inflater.inflate(R.layout.section_rate_me, parent, false);
        }
        if (itemView != null) {
            // The background follows isInverted, which nested children always receive as false.
            if (isInverted) {
                itemView.setBackgroundResource(R.drawable.magazine_clickable_background_inverted);
            } else {
                itemView.setBackgroundResource(R.drawable.magazine_clickable_background);
            }
        }
        return itemView;
    }
}
