/*
 * A link from an item to a section, bound from JSON and also built locally in three ways: empty
 * for JSON binding, from a loaded Section, or from a section item. The constructor from an item
 * prefers the nested TocSection's values and falls back field by field to the item's own. The type
 * checks look only at the type and feedType strings, and copy makes a field-by-field duplicate.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.Section;

/**
 * A link from an item to a section: its author, a magazine it was flipped into, a topic, or a
 * text link inside the item's text.
 */
public class FeedSectionLink extends JsonSerializable {

    public String type;
    public String feedType;
    public String remoteid;
    public String title;
    public String description;
    public String referringText;
    public String service;
    public String userID;
    public String username;
    public String sourceURL;
    public Image image;
    public int linkColor;
    public boolean isFollowingAuthor;

    public FeedSectionLink() {
    }

    /** A link to the given section, of the given feed type. */
    public FeedSectionLink(Section section, String feedType) {
        // section.tocSection must be non-null. Type, description, referringText, username, image
        // and sourceURL stay unset here.
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getTitle();
        this.service = section.tocSection.service;
        this.userID = section.tocSection.userid;
        this.feedType = feedType;
        this.isFollowingAuthor = section.tocSection.isFollowingAuthor;
    }

    /** A link to the section a section item (a suggestion, a magazine tile) stands for. */
    public FeedSectionLink(FeedItem item) {
        TocSection section = item.section;
        // Each value is taken from item.section when it is present and non-null, otherwise from
        // the item. With a section that has a title but no description, the title comes from the
        // section and the description from the item.
        this.remoteid = section != null && section.remoteid != null ? section.remoteid : item.remoteid;
        this.title = section != null && section.title != null ? section.title : item.title;
        this.description = section != null && section.description != null ? section.description : item.description;
        this.feedType = section != null && section.feedType != null ? section.feedType : item.feedType;
        this.service = section != null && section.service != null ? section.service : item.service;
        this.userID = section != null && section.userid != null ? section.userid : item.userid;
        // False when the item has no section; there is no item-level fallback for this flag.
        this.isFollowingAuthor = section != null && section.isFollowingAuthor;
        this.image = item.getImage();
        this.sourceURL = item.sourceURL;
    }

    /** Whether the linked section may be offered from the section with the given id. */
    public boolean canShowSection(String currentSectionId) {
        // A null remoteid, or a link to the current section, gives false, so a section never
        // offers a link to itself.
        return remoteid != null && !remoteid.equals(currentSectionId);
    }

    public boolean isMagazine() {
        // Either field being "magazine" is enough; the profile and topic checks look only at
        // feedType.
        return "magazine".equals(type) || "magazine".equals(feedType);
    }

    public boolean isProfile() {
        return "profile".equals(feedType);
    }

    public boolean isTopic() {
        return "topic".equals(feedType);
    }

    public FeedSectionLink copy() {
        FeedSectionLink copy = new FeedSectionLink();
        copy.type = type;
        copy.feedType = feedType;
        copy.remoteid = remoteid;
        copy.title = title;
        copy.description = description;
        copy.referringText = referringText;
        copy.service = service;
        copy.userID = userID;
        copy.username = username;
        copy.sourceURL = sourceURL;
        // The copy is shallow: both links share the same Image object.
        copy.image = image;
        copy.linkColor = linkColor;
        copy.isFollowingAuthor = isFollowingAuthor;
        return copy;
    }
}
