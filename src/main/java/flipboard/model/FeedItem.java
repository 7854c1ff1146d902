/*
 * Bound from the server's JSON, with the getters here deriving display and social values from the
 * raw fields. Related items nest as FeedItem fields (group children, refersTo, original, reason),
 * so several getters recurse: getPrimaryItem follows a group's first child and refersTo, and
 * getImage falls back to the children of albums and groups. Equality rests on id alone. Like state
 * lives both in isLiked and in the inherited commentary counts. setLiked keeps the two in step,
 * and likeUnlike applies the change at once, before the request, with LikeResultObserver reversing
 * it on failure.
 */
package flipboard.model;

import android.text.Html;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FLAdManager;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.ObserverAdapter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * One item of a feed as the server sends it: an article, status, image, album, video, audio,
 * section link, group or page box, plus the synthetic items the app adds itself. Field names are
 * the JSON keys.
 */
public class FeedItem extends HasCommentaryItem implements ContentDrawerListItem {

    public String id;
    public String type;
    public String feedType;
    public String service;
    public String contentService;
    public String sectionID;
    public String remoteid;
    public String groupId;
    public String franchiseId;
    public String notificationType;
    public String sidebarType;
    public String socialId;
    public String partnerID;
    /** The item's id on the app's own service, when it can be liked and commented there. */
    public String flipboardSocialId;
    /** The key of the next page of a feed (on the feed's meta item). */
    public String pageKey;
    public boolean neverLoadMore;

    public String title;
    public String text;
    public String description;
    public String excerptText;
    public String strippedExcerptText;
    public String itemPrice;
    public String callToActionText;
    public String displayStyle;
    public String endOfArticleHTML;
    public String rssText;
    public String rssBaseURL;

    public String sourceURL;
    public String sourceDomain;
    public String sourceMagazineURL;
    public String videoService;
    public String videoSiteURL;
    /** The media file of an audio item. */
    public String url;
    public List<String> urls;

    public String userid;
    public String authorDisplayName;
    public String authorUsername;
    public Image authorImage;

    public long dateCreated;
    public double duration;
    public int nsfw;

    public Image image;
    public Image coverImage;

    public boolean canRead;
    public boolean canUnread;
    public boolean isRead;
    public boolean canLike;
    public boolean isLiked;
    public boolean canReply;
    public boolean canShare;
    public boolean canShareLink;
    public boolean hideAvatar;
    public boolean hideOnCover;
    public boolean hideTimelineDate;
    public boolean meteringEnabled;
    public boolean sponsored;
    public String sponsoredCampaign;
    public boolean preselected;

    public String clickValue;
    public List<String> clickTrackingUrls;
    public String impressionValue;
    public List<String> impressionTrackingUrls;
    public FLObject additionalUsage;

    public FeedArticle article;
    public TocSection section;
    public List<FeedSectionLink> sectionLinks;
    public FeedItem reason;
    public FeedItem original;
    public FeedItem originalFlip;
    public FeedItem refersTo;
    public FeedItem mainItem;
    public List<FeedItem> items;
    public List<FeedItem> referredByItems;
    public List<FeedItem> crossPosts;
    public List<FeedItem> inlineItems;
    public List<SidebarGroup> groups;
    /** How the group header of a franchise (a group of items under one title) is drawn. */
    public List<SidebarGroup$RenderHints> groupRenderHints;
    public List<Commentary> contributors;
    public Invite invite;

    /** The group item this item was taken out of while laying out pages. */
    public transient FeedItem parentGroup;
    /** The ad server's description of the ad this item shows. */
    public transient Ad flintAd;
    /** The loaded native ad this item shows. */
    public transient com.facebook.ads.NativeAd facebookNativeAd;
    /**
     * Like the ad fields above, transient, so serializers that honour the modifier (such as Gson
     * by default) neither read nor write it.
     */
    public transient com.google.ads.formats.NativeAd googleNativeAd;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    /** A section item standing for the linked section. */
    public FeedItem(FeedSectionLink link) {
        type = "section";
        id = link.remoteid;
        remoteid = link.remoteid;
        title = link.title;
        description = link.description;
        service = link.service;
        feedType = link.feedType;
        sourceURL = link.sourceURL;
        userid = link.userID;
        authorUsername = link.username;
        image = link.image;
        // singletonList is immutable, so adding to this item's sectionLinks throws
        // UnsupportedOperationException. getDetailSectionLink returns this link unless its type is
        // "author".
        sectionLinks = Collections.singletonList(link);
    }

    /** Each fetch sends new copies: an item is the same item as another with its id. */
    @Override
    public boolean equals(Object o) {
        // The id must be non-null on this side, so two items without ids are equal only when they
        // are the same object.
        return this == o || (o instanceof FeedItem && id != null && id.equals(((FeedItem) o).id));
    }

    @Override
    public int hashCode() {
        // This matches equals: equal ids give equal hashes, and items without an id use the
        // identity hash, just as they use identity equality.
        return id != null ? id.hashCode() : super.hashCode();
    }

    // ---- type checks ----

    public boolean isType(String t) {
        // A null argument gives false, and a null type never matches because t.equals(null) is
        // false.
        return t != null && t.equals(type);
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isPagebox() {
        return isType("pagebox");
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isNativeAd() {
        return isType("native-ad");
    }

    public boolean isAppCover() {
        return isType("synthetic-client-app-cover");
    }

    public boolean isProfileCover() {
        return isType("synthetic-client-profile-page");
    }

    public boolean isProfileSummaryItem() {
        return isType("synthetic-client-profile-summary-item");
    }

    public boolean isRateMe() {
        return isType("synthetic-rate-me");
    }

    public boolean isFlipboardItem() {
        // The constant goes first, so a null service gives false here and in the two checks below.
        return "flipboard".equals(service);
    }

    public boolean isGoogleReaderItem() {
        return "googlereader".equals(service);
    }

    public boolean isRssItem() {
        return "rss".equals(service);
    }

    /** An item whose content is a flipmag page (it has a magazine URL to load). */
    public boolean isFlipmagItem() {
        return sourceMagazineURL != null;
    }

    // ---- related items ----

    /**
     * The item that carries the content: the first item of a group, the item an ad or a status
     * refers to, or the item itself.
     */
    public FeedItem getPrimaryItem() {
        // This recurses, so a group whose first child is a status that refers to an article
        // resolves to the article. A group with a null or empty list falls through to the refersTo
        // check.
        if (isGroup() && items != null && !items.isEmpty()) {
            return items.get(0).getPrimaryItem();
        }
        if (refersTo != null) {
            return refersTo.getPrimaryItem();
        }
        return this;
    }

    /** The original of a re-shared item, or the item itself. */
    public FeedItem getOriginal() {
        return original != null ? original : this;
    }

    public boolean hasServiceItem() {
        // True for status items and for any item whose primary item is another item, that is, a
        // non-empty group or an item that refers to something.
        return isStatus() || getPrimaryItem() != this;
    }

    public boolean hasReason() {
        // A reason counts only when it has at least one section link.
        return reason != null && reason.sectionLinks != null && !reason.sectionLinks.isEmpty();
    }

    /** Whether the card shows both the social attribution and the publisher's. */
    public boolean hasDoubleChinAttribution() {
        return hasServiceItem() && hasSocialContext();
    }

    public boolean hideTimelineDate() {
        return hideTimelineDate;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return getSectionLink("author");
    }

    /** The link of the section a section item (or section cover) opens. */
    public FeedSectionLink getDetailSectionLink() {
        if (sectionLinks == null) {
            return null;
        }
        // Returns the first link whose type is not "author", and links with a null type qualify.
        // With no such link, or with a null list, the result is null.
        for (FeedSectionLink link : sectionLinks) {
            if (!"author".equals(link.type)) {
                return link;
            }
        }
        return null;
    }

    private FeedSectionLink getSectionLink(String linkType) {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                // linkType must be non-null, and links whose type is null are skipped.
                if (linkType.equals(link.type)) {
                    return link;
                }
            }
        }
        return null;
    }

    // ---- texts ----

    public String getIdString() {
        return id;
    }

    public String getSocialId() {
        // Falls back to the plain id when the item has no social id.
        return socialId != null ? socialId : id;
    }

    public String getTitle() {
        return title;
    }

    public String getStrippedTitle() {
        return strip(title);
    }

    public String getDescription() {
        return description;
    }

    public String getPlainText() {
        return strip(text);
    }

    public String getStrippedText() {
        return strip(text);
    }

    public String getStrippedExcerptText() {
        // The stripped text is computed once and cached in a field, so it is not recomputed if
        // excerptText is changed afterwards. A null excerpt stays null.
        if (strippedExcerptText == null && excerptText != null) {
            strippedExcerptText = strip(excerptText);
        }
        return strippedExcerptText;
    }

    public String getAuthorDisplayName() {
        if (authorDisplayName != null) {
            return authorDisplayName;
        }
        // Without a display name, the title of the "author" section link is used, or null if there
        // is none.
        FeedSectionLink author = getAuthorSectionLink();
        return author != null ? author.title : null;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    /** Whether the item was posted by the given user. */
    public boolean isAuthor(User user) {
        // Matches the poster's userid against User.uid; a null userid or a null user gives false.
        return userid != null && user != null && userid.equals(user.uid);
    }

    public String getSourceURL() {
        return sourceURL;
    }

    public String getPartnerID() {
        // The item's own partnerID wins, and the article's is used only when the item's own is
        // null.
        if (partnerID == null && article != null) {
            return article.partnerID;
        }
        return partnerID;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public String getSource() {
        return sourceDomain;
    }

    public FLObject getAdditionalUsage() {
        return additionalUsage;
    }

    public AdNativeImpressionValues getAdMetricValues() {
        // Null when the item carries no ad description.
        return flintAd != null ? flintAd.metric_values : null;
    }

    private static String strip(String html) {
        if (html == null) {
            return null;
        }
        // fromHtml parses tags and entities, and toString drops the styling. trim then removes the
        // surrounding whitespace and the newlines that block tags leave behind, so "<p> Hi &amp;
        // bye </p>" becomes "Hi & bye".
        return Html.fromHtml(html).toString().trim();
    }

    // ---- images ----

    /** The item's image; an album or group without one of its own uses its first child's. */
    public Image getImage() {
        if (image != null) {
            return image;
        }
        if ((isAlbum() || isGroup()) && items != null) {
            // Recurses through nested albums and groups, and the first child in list order that
            // has any image supplies it.
            for (FeedItem child : items) {
                Image childImage = child.getImage();
                if (childImage != null) {
                    return childImage;
                }
            }
        }
        return null;
    }

    public boolean hasImage() {
        return getImage() != null;
    }

    public Image getCoverImage() {
        return coverImage != null ? coverImage : getImage();
    }

    /** The number of images of an album (or 1 for an item with an image). */
    public int getImageCount() {
        // An album that has a child list counts its children with images and ignores an image of
        // its own: an album with its own image whose 3 children include 2 with images gives 2. An
        // album with a null list falls through to the 1-or-0 rule below.
        if (isAlbum() && items != null) {
            int count = 0;
            for (FeedItem child : items) {
                if (child.hasImage()) {
                    count++;
                }
            }
            return count;
        }
        return hasImage() ? 1 : 0;
    }

    public String getImageUrl() {
        Image img = getImage();
        return img != null ? img.getBestUrl() : null;
    }

    public String getLargestUrl() {
        Image img = getImage();
        return img != null ? img.getLargestAvailableUrl() : null;
    }

    public String getBestUrl(int width, int height) {
        Image img = getImage();
        return img != null ? img.getBestFitUrl(width, height) : null;
    }

    /**
     * Whether the item's image may fill an area of the given size (fractions of the page): a
     * photograph that may be cropped, large enough and not much narrower or wider than the area.
     */
    public boolean canShowFullBleedImage(float areaWidth, float areaHeight) {
        Image img = getImage();
        // Graphics, images marked no-crop and areas with no size are ruled out before any ratio is
        // computed. This also keeps the division below from running with a zero height.
        if (img == null || img.noCrop() || img.isGraphic() || areaWidth <= 0 || areaHeight <= 0) {
            return false;
        }
        float imageRatio = img.aspectRatio();
        if (imageRatio <= 0) {
            return false;
        }
        float areaRatio = areaWidth / areaHeight;
        // The ratio of image to area must lie strictly between 0.5 and 2. An image ratio of 1.5
        // against an area ratio of 2 gives 0.75, which passes if original_width is at least 500;
        // an image ratio of 1.0 against 2 gives exactly 0.5, which fails.
        return imageRatio / areaRatio > 0.5f && imageRatio / areaRatio < 2f && img.original_width >= 500;
    }

    public boolean canSaveImage() {
        return hasImage() && getImage().getLargestAvailableUrl() != null;
    }

    /** Whether the item may be the story of a cover page: content items that are not ads. */
    public boolean canShowOnCover() {
        // Only the six content types listed qualify, so sections, groups and synthetic items never
        // do, and sponsored items are excluded whatever their type.
        return !sponsored && !isNativeAd() && (isPost() || isImage() || isVideo() || isAlbum() || isAudio() || isStatus());
    }

    // ---- services and social actions ----

    /**
     * Whether likes, comments and shares of the item go to the social service it came from
     * (rather than to the app's own service).
     */
    public boolean hasSocialContext() {
        // A null service, or one of the three listed services, means social actions go to the
        // app's own service.
        return service != null && !"flipboard".equals(service) && !"googlereader".equals(service) && !"rss".equals(service);
    }

    /** The service the item's likes, comments and shares go to. */
    public String socialServiceName() {
        // "twitter" gives "twitter", and "googlereader" keeps its own name even though it has no
        // social context. "rss", "flipboard" or a null service gives "flipboard".
        return hasSocialContext() || isGoogleReaderItem() ? service : "flipboard";
    }

    /** The config of the service the item's content belongs to. */
    public ConfigService getContentConfigService() {
        // A null contentService returns null without touching the FlipboardManager singleton.
        return contentService == null ? null : FlipboardManager.instance.getConfigService(contentService);
    }

    public boolean canLike(ConfigService service) {
        // The server's canLike flag must be set and the given service's id must equal
        // socialServiceName(): with service "twitter", only the "twitter" config passes. The
        // service's id must be non-null here.
        return canLike && service != null && service.id.equals(socialServiceName());
    }

    public boolean canShare(ConfigService service) {
        return canShare && service != null && service.id.equals(socialServiceName());
    }

    public boolean canUnlike(ConfigService service) {
        // Depends only on the service config's canUnlike flag, not on anything in the item.
        return service != null && service.canUnlike;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /**
     * Marks the item liked or not, keeps the like count of its social activity in step and tells
     * the observers.
     */
    public void setLiked(boolean liked) {
        // The count moves only when the state flips. Max(0, ...) keeps it from going negative:
        // unliking with a count of 0 leaves it at 0.
        if (isLiked != liked) {
            isLiked = liked;
            if (commentary == null) {
                // Without existing commentary a fresh CommentaryResult$Item is created, so counts
                // start from its defaults.
                commentary = new CommentaryResult$Item();
            }
            commentary.liked = liked;
            commentary.likeCount = Math.max(0, commentary.likeCount + (liked ? 1 : -1));
        }
        // Observers are told even when the state did not change.
        notifyCommentaryChanged();
    }

    /** Counts one more share in the item's social activity and tells the observers. */
    public void setShared() {
        if (commentary == null) {
            commentary = new CommentaryResult$Item();
        }
        // Each call adds one share; repeated calls are not checked for.
        commentary.shareCount++;
        notifyCommentaryChanged();
    }

    /**
     * Sends a like (liked true) or unlike to the server. The item is marked at once; a failure
     * puts the previous state back and reports the error to the observer, if it is still alive.
     */
    public void likeUnlike(FlipboardActivity activity, boolean liked, Section section,
                           WeakReference<ObserverAdapter<Boolean>> observer, AdNativeImpressionValues adValues) {
        // The local state changes before the request, so the screen updates without waiting for
        // the server.
        setLiked(liked);
        FlipboardManager manager = FlipboardManager.instance;
        // The caller's observer is held only through a WeakReference, so the pending request does
        // not keep it reachable. The result observer holds this item strongly so it can reverse
        // the like.
        manager.getFlap().likeUnlike(manager.user, section, this, liked, new LikeResultObserver(this, liked, observer, adValues));
    }

    // ---- content drawer ----

    @Override
    public int getItemType() {
        // Row type 6 marks feed items in content-guide lists.
        return 6;
    }

    /**
     * Result of a like/unlike request: counts the ad metric on success, puts the previous like state
     * back on failure.
     */
    static class LikeResultObserver implements Flap$TypedResultObserver<FLObject> {

        final FeedItem item;
        final boolean liked;
        final WeakReference<ObserverAdapter<Boolean>> observer;
        final AdNativeImpressionValues adValues;

        LikeResultObserver(FeedItem item, boolean liked, WeakReference<ObserverAdapter<Boolean>> observer, AdNativeImpressionValues adValues) {
            this.item = item;
            this.liked = liked;
            this.observer = observer;
            this.adValues = adValues;
        }

        @Override
        public void notifySuccess(FLObject result) {
            // The ad's like metric is submitted only for a successful like (not an unlike) and
            // only when the ad values carry one.
            if (liked && adValues != null && adValues.like != null) {
                FLAdManager.submitMetric(adValues.like);
            }
            // If the caller's observer has been collected, the result is dropped without notice.
            ObserverAdapter<Boolean> o = observer.get();
            if (o != null) {
                o.onNext(liked);
                o.onCompleted();
            }
        }

        @Override
        public void notifyFailure(String message) {
            // Reverses the local change; setLiked adjusts the count back and notifies the
            // commentary observers again.
            item.setLiked(!liked);
            ObserverAdapter<Boolean> o = observer.get();
            if (o != null) {
                // The server's message text is wrapped in a RuntimeException for onError.
                o.onError(new RuntimeException(message));
            }
        }
    }
}
