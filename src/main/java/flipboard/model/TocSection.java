/*
 * Flat description of a section made of JSON-mapped fields, with one accessor. Boolean fields
 * default to false and objects to null when the JSON leaves them out. Two fields use
 * SerializedName because their JSON keys are Java keywords or would clash with them.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import flipboard.json.JsonSerializable;
import flipboard.service.Section;

import java.util.List;

/**
 * The description of a section in the user's table of contents, as stored with the user's
 * state and as sent along with a section's items.
 */
public class TocSection extends JsonSerializable {

    public String remoteid;
    public String unreadRemoteid;
    public String title;
    public String description;
    public String service;
    public String userid;
    public String authorDisplayName;
    public String imageURL;
    public String feedType;
    public String magazineTarget;
    public Section.MagazineVisibility magazineVisibility;
    public String partnerId;
    public String brick;
    public String noContentDisplayStyle;
    /**
     * Maps the JSON key "private", which is a Java keyword, onto _private.
     */
    @SerializedName("private")
    public boolean _private;
    public boolean isLibrarySection;
    public boolean isFollowingAuthor;
    public boolean isBlockingAuthor;
    public boolean showLogotypeImage;
    public boolean enumerated;
    public boolean magazineContributorsCanInviteOthers;
    /** When the section was last updated, in milliseconds. */
    public long lastUpdated;
    /** A section kept in the place of one that needs an account the user has not linked yet. */
    public boolean isPlaceHolder;

    // Header details sent with a section's items.
    public List<String> flags;
    public Image mastheadLogoLight;
    public Image mastheadLogoDark;
    public FeedSectionLink profileSectionLink;
    public String ecommerceCheckoutURL;

    /** The section's image URL. */
    public String getImage() {
        // Returns the URL field unchanged; it is null when no image was sent.
        return imageURL;
    }
}
