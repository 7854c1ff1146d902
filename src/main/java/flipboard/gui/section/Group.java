/*
 * Builds one page of a section feed in one of three shapes: a single-item page, a standalone
 * pagebox page for a right rail group, or a regular page filled area by area from the feed.
 * computeFitScore rates an item against one template area, and the regular constructor sums the
 * winning rates into score. Groups travel through Parcels: writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, with items and the rail group
 * as JSON and the template looked up by name.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one section page and the template that places them. A regular group picks, for each
 * area of the template in turn, the item of the next few in the feed that fits the area best;
 * score adds up how well they fit, and the grouper keeps the group with the best score.
 */
public class Group implements Parcelable {
    /** How many items past the template's item count are looked at when filling areas. */
    private static final int LOOKAHEAD = 2;

    /**
     * Filled only by the constructors. isValid expects one non-null item per template area, and on
     * a pagebox page the last entry is the synthetic pagebox item.
     */
    public final List<FeedItem> items;
    public final SectionPageTemplate template;
    public final Group$Type type;
    /** The right rail (pagebox) group shown on this page, if any. */
    public SidebarGroup sidebarGroup;
    /**
     * Set together with sidebarGroup whenever a constructor appends a pagebox item.
     */
    public boolean hasPagebox;
    public GroupFranchiseMeta franchiseMeta;
    /**
     * Can be negative: a page that falls short of its template is 100000 below the sum of its
     * fits.
     */
    public int score;
    /** Number of the page's first item in the section, for enumerated sections (from 1). */
    public int itemIndex;
    /** Layout variant of the page; 1 is shown as a cover in magazines. */
    public int layoutType;
    /** A home feed cover page. */
    public boolean isCover;
    public boolean hideTitle;
    /** The native ad item of the page, if any. */
    public FeedItem nativeAd;
    /**
     * Not written to the parcel, so a restored group starts with false here.
     */
    public boolean itemsDisplayLogged;

    /**
     * A page holding a single item (albums, covers, profile and refresh pages).
     */
    public Group(Section section, SectionPageTemplate template, FeedItem item, Group$Type type) {
        this.template = template;
        this.type = type;
        this.items = new ArrayList<>(1);
        // item must be non-null, because isNativeAd is called on it straight away.
        items.add(item);
        if (item.isNativeAd()) {
            nativeAd = item;
        }
    }

    /**
     * A page of its own for a right rail group (edu modules), shown as a pagebox.
     */
    public Group(Section section, SidebarGroup sidebarGroup) {
        // Uses the backup template whatever its area count; the page always holds exactly one
        // item, the pagebox.
        this.template = Grouper.getBackupTemplate();
        this.type = Group$Type.REGULAR;
        this.items = new ArrayList<>(1);
        items.add(createPageboxItem(sidebarGroup));
        this.sidebarGroup = sidebarGroup;
        this.hasPagebox = true;
    }

    /**
     * Fills the template's areas from the front of items (which is not changed). With a right rail
     * group, its pagebox takes the last area. The page may end up with fewer items than the
     * template has areas when items run short; isValid tells.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, SidebarGroup rightRail, boolean isPortrait, int width, int height) {
        this.template = template;
        this.type = Group$Type.REGULAR;
        // areaCount includes the pagebox's area. It sets the list's capacity and decides the
        // short-page penalty below.
        int areaCount = template.getNumberOfItems();
        this.items = new ArrayList<>(areaCount);
        List<SectionPageTemplate.Area> areas = template.getAreas(isPortrait);
        // With a right rail, one area is held back for the pagebox; for example, a 4-area template
        // gets 3 content items.
        int contentAreas = rightRail != null ? areaCount - 1 : areaCount;

        // The candidate window is the first contentAreas + 2 feed items, for example 5 items for 3
        // content areas. Nothing further down can be picked.
        List<FeedItem> candidates = new ArrayList<>();
        for (FeedItem item : items) {
            if (candidates.size() >= contentAreas + LOOKAHEAD) {
                break;
            }
            candidates.add(item);
        }
        // Areas are filled in template order, so earlier areas get first choice. The loop stops
        // early when the window runs dry, leaving the page short.
        for (int i = 0; i < contentAreas && !candidates.isEmpty(); i++) {
            SectionPageTemplate.Area area = areas.get(i);
            FeedItem best = null;
            // Starts at the lowest int so that any real score replaces it and best gets set.
            int bestScore = Integer.MIN_VALUE;
            for (int c = 0; c < candidates.size(); c++) {
                FeedItem candidate = candidates.get(c);
                // Taking an item from further down the feed costs a little, so order is kept when
                // the fit is about the same.
                int fit = computeFitScore(width, height, area, section, candidate, isPortrait, null) - c * 10;
                // Strict greater-than keeps the earlier candidate on a tie. Example: fits of 120
                // at index 0 and 125 at index 1 become 120 and 115, so the first item wins.
                if (fit > bestScore) {
                    bestScore = fit;
                    best = candidate;
                }
            }
            // Taking the pick out of the window stops it from filling a second area, and it lowers
            // the index penalty of the candidates after it by 10.
            candidates.remove(best);
            this.items.add(best);
            if (best.isNativeAd()) {
                nativeAd = best;
            }
            // The index-penalised fit is what gets added, so an out-of-order pick counts for less.
            score += bestScore;
        }
        // The pagebox is appended only when every content area was filled, so it always sits last,
        // in the final area's slot.
        if (rightRail != null && this.items.size() == contentAreas) {
            this.items.add(createPageboxItem(rightRail));
            this.sidebarGroup = rightRail;
            this.hasPagebox = true;
        }
        // Pages that cannot fill their template lose against every full one.
        if (this.items.size() < areaCount) {
            // Example: a 4-area template that got only 2 items scores the sum of its 2 fits minus
            // 100000. A rail page that ends up short also lands here, because it never got its
            // pagebox.
            score -= 100000;
        }
    }

    private static FeedItem createPageboxItem(SidebarGroup sidebarGroup) {
        // A synthetic item whose id is built from the rail group's id; for example, groupId g
        // gives pagebox_g.
        FeedItem pagebox = new FeedItem();
        pagebox.type = "pagebox";
        pagebox.id = "pagebox_" + sidebarGroup.groupId;
        pagebox.title = sidebarGroup.title;
        return pagebox;
    }

    /**
     * How well item fits area on a page of width x height pixels: big pictures want big areas of
     * their shape, text wants room in proportion to its length, and small items want small areas.
     * why, when given, collects the reasons.
     */
    public static int computeFitScore(int width, int height, SectionPageTemplate.Area area, Section section, FeedItem item, boolean isPortrait, StringBuilder why) {
        // Area sizes are fractions of the page. Multiplying by the page's pixels gives the area in
        // pixels, and areaShare is the fraction of the page it covers, for example 0.5 × 0.5 =
        // 0.25.
        float areaWidth = width * area.getWidth(isPortrait);
        float areaHeight = height * area.getHeight(isPortrait);
        float areaShare = area.getWidth(isPortrait) * area.getHeight(isPortrait);
        int score = 0;

        Image image = item.getImage();
        // A picture counts only with a valid URL; otherwise the item is scored as if it had none.
        boolean hasImage = image != null && image.hasValidUrl();
        if (hasImage) {
            float imageRatio = image.aspectRatio();
            // Skipped when the image ratio is unknown or the area has no height, since the ratio
            // division and the log need positive values.
            if (imageRatio > 0 && areaHeight > 0) {
                // 100 for the same shape, falling off as the shapes differ (by log of the ratio).
                float shape = Math.abs((float) Math.log(imageRatio / (areaWidth / areaHeight)));
                // Example: a 2:1 picture in a square area gives |ln 2| ≈ 0.69, scoring 30. Shapes
                // that differ by a factor of e or more score 0.
                int shapeScore = (int) (100 * Math.max(0, 1 - shape));
                score += shapeScore;
                append(why, "shape", shapeScore);
            }
            if (image.original_width > 0 && areaWidth > 0) {
                // Pictures smaller than the area would be blown up.
                float scale = image.original_width / areaWidth;
                // Example on a quarter-page area (areaShare 0.25): a picture at least as wide as
                // the area gets 25, and one half as wide gets −(200 × 0.5 × 0.25) = −25.
                int sizeScore = scale >= 1 ? (int) (100 * areaShare) : -(int) (200 * (1 - scale) * areaShare);
                score += sizeScore;
                append(why, "size", sizeScore);
            }
            // Picture-backed media items gain up to 150 for a full page, in proportion to the
            // area's share.
            if (item.isImage() || item.isVideo() || item.isAlbum()) {
                int mediaScore = (int) (150 * areaShare);
                score += mediaScore;
                append(why, "media", mediaScore);
            }
        } else if (item.isImage() || item.isVideo()) {
            score -= 200;
            append(why, "no picture", -200);
        }

        // Length counts the stripped excerpt plus the title, with a missing one counting as 0.
        if (item.isPost() || item.isStatus()) {
            String text = item.getStrippedExcerptText();
            int length = text != null ? text.length() : 0;
            String title = item.getTitle();
            length += title != null ? title.length() : 0;
            // About 1000 characters of text fill a whole page; text wants that share of the page.
            float textShare = Math.min(1f, length / 1000f) + (hasImage ? 0.25f : 0);
            // Example: 500 characters with a picture want 0.75 of the page, so a half-page area
            // scores 100 − 200 × 0.25 = 50. The score can go negative, down to −150.
            int textScore = (int) (100 - 200 * Math.abs(areaShare - textShare));
            score += textScore;
            append(why, "text", textScore);
        }

        // Picture-less status updates prefer small areas: 0 on a full page and 37 on a quarter
        // page.
        if (item.isStatus() && !hasImage) {
            int smallScore = (int) (50 * (1 - areaShare));
            score += smallScore;
            append(why, "status", smallScore);
        }

        // Section and audio tiles gain with the area's size, up to 50 for a full page.
        if (item.isSection() || item.isAudio()) {
            int tileScore = (int) (50 * areaShare);
            score += tileScore;
            append(why, "tile", tileScore);
        }

        // The bonus depends on the area's width alone: 50 for full width and 25 for half width. It
        // is skipped when section is null.
        if (section != null && section.tocSection != null && section.tocSection.enumerated) {
            // Numbered lists read top to bottom; wide areas suit them.
            int listScore = (int) (50 * area.getWidth(isPortrait));
            score += listScore;
            append(why, "enumerated", listScore);
        }
        return score;
    }

    /**
     * Each reason is appended as name=value followed by a space, for example "shape=30 ". Nothing
     * is written when why is null.
     */
    private static void append(StringBuilder why, String reason, int value) {
        if (why != null) {
            why.append(reason).append('=').append(value).append(' ');
        }
    }

    public final boolean hasItemType(String itemType) {
        for (FeedItem item : items) {
            // Null entries are skipped, so a page with a null slot can still match.
            if (item != null && item.isType(itemType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A group can be shown when it has a template and an item for every area.
     */
    public final boolean isValid() {
        // The count check catches short regular pages. It also fails a single-item group whose
        // template has more than one area.
        if (template == null || items.isEmpty() || items.size() < template.getNumberOfItems()) {
            return false;
        }
        // A null in any slot makes the whole page invalid.
        for (FeedItem item : items) {
            if (item == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "Group[" + (template != null ? template.name : null) + ", " + items.size() + " items, score " + score + "]";
    }

    // Parcelling keeps the items as JSON and the template by name.

    protected Group(Parcel in) {
        // Must read in exactly the order writeToParcel writes; a change on one side has to be
        // mirrored on the other.
        String templateName = in.readString();
        // Relies on FlipboardApplication.instance being set when a group is rebuilt.
        template = templateName != null ? FlipboardApplication.instance.findTemplate(templateName) : null;
        type = Group$Type.values()[in.readInt()];
        int count = in.readInt();
        items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(JsonSerializationWrapper.fromJson(in.readString(), FeedItem.class));
        }
        String sidebarJson = in.readString();
        if (sidebarJson != null) {
            sidebarGroup = JsonSerializationWrapper.fromJson(sidebarJson, SidebarGroup.class);
        }
        hasPagebox = in.readInt() != 0;
        // A null string here means no franchise; otherwise six more values follow, matching the
        // writer's block.
        String franchiseJson = in.readString();
        if (franchiseJson != null) {
            // remoteId is not in the parcel; the GroupFranchiseMeta constructor takes it again
            // from the restored item.
            franchiseMeta = new GroupFranchiseMeta(JsonSerializationWrapper.fromJson(franchiseJson, FeedItem.class));
            franchiseMeta.title = in.readString();
            franchiseMeta.franchiseId = in.readString();
            franchiseMeta.sectionRemoteId = in.readString();
            franchiseMeta.sectionTitle = in.readString();
            franchiseMeta.pageIndex = in.readInt();
            franchiseMeta.pageCount = in.readInt();
        }
        score = in.readInt();
        itemIndex = in.readInt();
        layoutType = in.readInt();
        isCover = in.readInt() != 0;
        hideTitle = in.readInt() != 0;
        // nativeAd is not parcelled. It is found again among the items, and if there are several
        // native ads the last one wins.
        for (FeedItem item : items) {
            if (item != null && item.isNativeAd()) {
                nativeAd = item;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(template != null ? template.name : null);
        out.writeInt(type.ordinal());
        out.writeInt(items.size());
        for (FeedItem item : items) {
            out.writeString(JsonSerializationWrapper.toJson(item));
        }
        out.writeString(sidebarGroup != null ? JsonSerializationWrapper.toJson(sidebarGroup) : null);
        out.writeInt(hasPagebox ? 1 : 0);
        // A franchise without its item is written as absent, so the reader skips the whole block.
        if (franchiseMeta != null && franchiseMeta.item != null) {
            out.writeString(JsonSerializationWrapper.toJson(franchiseMeta.item));
            out.writeString(franchiseMeta.title);
            out.writeString(franchiseMeta.franchiseId);
            out.writeString(franchiseMeta.sectionRemoteId);
            out.writeString(franchiseMeta.sectionTitle);
            out.writeInt(franchiseMeta.pageIndex);
            out.writeInt(franchiseMeta.pageCount);
        } else {
            // This single null stands for the entire franchise block.
            out.writeString(null);
        }
        out.writeInt(score);
        out.writeInt(itemIndex);
        out.writeInt(layoutType);
        out.writeInt(isCover ? 1 : 0);
        out.writeInt(hideTitle ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract needs this static creator to rebuild groups from a parcel.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
