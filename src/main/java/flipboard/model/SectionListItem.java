/*
 * Describes one section-list entry, both for JSON and for the content drawer. Feeds and folders
 * share the class, and a folder nests its entries in items, which can nest further. The two name
 * getters fall back to each other's field. The drawer item type is derived from type.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * An entry of a service's section list (a feed or a folder of feeds), a share target, or a user
 * as the public user info call describes one.
 */
public class SectionListItem extends JsonSerializable implements ContentDrawerListItem {

    /** "feed" or "folder". */
    public String type;
    /** The section id; the server sends it as text or as a number. */
    public Object remoteid;
    public String title;
    public String name;
    public String description;
    public String service;
    /** Set for a magazine: the target that the magazine is looked up by. */
    public String magazineTarget;
    /** Set for a magazine: its owner's user id. */
    public String userid;
    /** The key of a folder's first page of entries. */
    public String pageKey;
    public Image image;
    /**
     * Maps the JSON key "default", which is a Java keyword, onto _default.
     */
    @SerializedName("default")
    public boolean _default;
    public List<SectionListItem> items;

    public String getName() {
        // Prefers name and falls back to title; getTitle uses the opposite order.
        return name != null ? name : title;
    }

    @Override
    public String getTitle() {
        return title != null ? title : name;
    }

    @Override
    public int getItemType() {
        // Any type other than "folder", including null, gives 0.
        return "folder".equals(type) ? 3 : 0;
    }
}
