/*
 * A content guide section shown as a drawer entry of item type 4. It also carries an invisibility
 * flag that exists only at runtime.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section offered by the content guide (or a shelf such as "shared with you").
 */
public class ConfigSection implements ContentDrawerListItem {

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String imageURL;
    public String icon;
    public String feedType;
    public String magazineTarget;
    /**
     * "private" is a Java keyword, so the field is named _private and mapped to the JSON key by
     * SerializedName.
     */
    @SerializedName("private")
    public boolean _private;
    /**
     * Transient, so it is never read from or written to JSON and is false after every parse.
     */
    private transient boolean invisible;

    /**
     * Sets title, which getTitle then returns.
     */
    public void setName(String name) {
        this.title = name;
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }
}
