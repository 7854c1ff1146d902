/*
 * Holds one section offered during first run, bound from JSON.
 */
package flipboard.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section offered to a new user, and whether it is chosen from the start.
 */
public class FirstRunSection {

    public String remoteid;
    public String title;
    public String service;
    public String imageURL;
    public String feedType;
    /**
     * private is a Java keyword, so Gson's SerializedName maps the JSON key "private" onto this
     * field.
     */
    @SerializedName("private")
    public boolean _private;
    public boolean preselected;
}
