/*
 * Holds the publisher's partner id and article URL; FeedItem.getPartnerID falls back to this
 * partner id.
 */
package flipboard.model;

/**
 * The publisher's article an item stands for.
 */
public class FeedArticle {

    public String partnerID;
    public String url;
}
