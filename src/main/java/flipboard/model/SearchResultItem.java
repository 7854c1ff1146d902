/*
 * Flat data holder for one row of the search list. feedType holds one of the FEED_TYPE constants
 * and decides which of the other fields the row uses. Fields that do not apply to a row's kind
 * stay null or false. The constants are plain strings, so a feedType outside this set matches none
 * of them.
 */
package flipboard.model;

/**
 * One row of a search answer (topic, source, profile, magazine...) or a row the search list adds
 * itself (headers, "more", loading).
 */
public class SearchResultItem {

    /**
     * These values are stored in feedType. Compare them with equals, because parsed strings are
     * not the same instances.
     */
    public static final String FEED_TYPE_TOPIC = "topic";
    public static final String FEED_TYPE_MAGAZINE = "magazine";
    public static final String FEED_TYPE_SOURCE = "source";
    public static final String FEED_TYPE_PROFILE = "profile";
    public static final String FEED_TYPE_KEYWORD_SEARCH = "search";
    public static final String FEED_TYPE_MORE = "more";
    public static final String FEED_TYPE_HEADER_SUB = "header_sub";
    public static final String FEED_TYPE_HEADER_TOP = "header_top";
    public static final String FEED_TYPE_3RD_PARTY_RESULT = "3rd_party_result";
    public static final String FEED_TYPE_COLLAPSED = "collapsed";
    public static final String FEED_TYPE_LOADING = "loading";
    /** The category of the people who can be mentioned in a post. */
    public static final String CATEGORY_MENTION = "mention";

    public String feedType;
    /**
     * Holds CATEGORY_MENTION for people offered as mentions; no other values are named here.
     */
    public String category;
    public String remoteid;
    public String userid;
    public String title;
    public String titleSuffix;
    public String description;
    public String service;
    public String imageURL;
    public boolean isFavicon;
    public String bannerColor;
    public String verifiedType;
    public String magazineAuthor;
    public String metricsDisplay;
    /** The term the item was found with. */
    public String searchTerm;
}
