/*
 * Describes a magazine both for JSON and for the local magazines table. A table row is turned back
 * into an object by parsing its descriptor blob. A second constructor builds placeholder tiles
 * flagged isDummyMagazine, and the transient fields are not serialized. The remaining methods work
 * out visibility and a remote id without its auth prefix.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;
import flipboard.service.DatabaseHandler;
import flipboard.service.Section;

/**
 * A magazine the user owns or contributes to, as the server lists it and as it is kept in the
 * magazines table (the JSON of this object in the "descriptor" column).
 */
public class Magazine extends JsonSerializable {

    public String remoteid;
    public String magazineTarget;
    public String title;
    public String description;
    public String service;
    public String magazineCategory;
    public Section.MagazineVisibility magazineVisibility;
    public boolean magazineIsDefault;
    public boolean magazineContributorsCanInviteOthers;
    public Image image;
    /** The cover image URL given when the magazine is created. */
    public String link;
    public MagazineAuthor author;
    /** The "create a new magazine" tile of the magazine grid, not a real magazine. */
    public transient boolean isDummyMagazine;
    /** The drawable shown for a magazine without an image. */
    public transient int defaultMagazineDrawableId;

    /**
     * Leaves every field at its default, so isDummyMagazine is false.
     */
    public Magazine() {
    }

    /** A suggested magazine the user can create (a dummy tile of the magazine grid). */
    public Magazine(String title, Section.MagazineVisibility visibility, int defaultMagazineDrawableId, String link) {
        this.title = title;
        this.magazineVisibility = visibility;
        this.defaultMagazineDrawableId = defaultMagazineDrawableId;
        this.link = link;
        // Marks the tile so code can tell it apart from a real magazine; remoteid stays null.
        this.isDummyMagazine = true;
    }

    public static Magazine magazineFromDatabaseHandler(DatabaseHandler handler) {
        // Parses the JSON held in the row's descriptor column back into a Magazine. Transient
        // fields come back at their defaults.
        return JsonSerializationWrapper.fromJson(handler.getBlob("descriptor"), Magazine.class);
    }

    public boolean isMagazineVisible() {
        // Only publicMagazine counts as visible; a null visibility counts as not visible.
        return magazineVisibility == Section.MagazineVisibility.publicMagazine;
    }

    /** The remote id without the "auth/" prefix of a signed-in request. */
    public String getAuthStrippedRemoteId() {
        if (remoteid != null && remoteid.startsWith("auth/")) {
            // For example, "auth/abc" becomes "abc". An id without the prefix, or null, comes back
            // unchanged.
            return remoteid.substring("auth/".length());
        }
        return remoteid;
    }
}
