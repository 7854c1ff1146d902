/*
 * Social counts and entries for one item. commentary starts as an empty list, which stays when the
 * JSON lacks the field, so code can add to it without a null check.
 */
package flipboard.model;

import java.util.List;

/**
 * The social activity of one item: counts, whether the user liked it, and the entries.
 */
public class CommentaryResult$Item {

    public String id;
    public int likeCount;
    public int commentCount;
    public int shareCount;
    public boolean liked;
    public List<Commentary> commentary = new java.util.ArrayList<>();
    public List<FeedItem> inReplyToChain;
    public List<Metric> profileMetrics;
}
