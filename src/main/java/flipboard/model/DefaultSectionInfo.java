/*
 * A plain holder for the id, title and image URL of a starting section.
 */
package flipboard.model;

/**
 * A section the bundled home feed starts with.
 */
public class DefaultSectionInfo {

    public String remoteid;
    public String title;
    public String imageURL;
}
