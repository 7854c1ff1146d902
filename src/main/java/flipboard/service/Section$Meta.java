/*
 * Holds per-section values written as JSON with the section's row. Section reads pageKey and
 * endOfFeed to decide whether loadMore may ask for older items, and finishFetch sets modified so
 * saveChanges writes the row.
 */
package flipboard.service;

/**
 * Local per-section settings kept in the "metaData" column of the sections table.
 */
public class Section$Meta {
    /** Set when a value changed since the last save; not stored. */
    public transient boolean modified;
    public boolean magazineContributorsCanInviteOthers;
    /** The density the user picked for this section, or null for the default. */
    public String densityOverride;
    /** Next page of older items, as given by the server; null when there is none. */
    public String pageKey;
    /** The server said there are no older items. */
    public boolean endOfFeed;
}
