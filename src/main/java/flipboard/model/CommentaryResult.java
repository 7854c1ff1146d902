/*
 * Server reply to commentary requests, mapped from JSON; getProfileMetrics scans its entries in
 * order.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The server's answer to a commentary request: one entry per requested item.
 */
public class CommentaryResult extends JsonSerializable {

    public boolean success;
    public List<CommentaryResult$Item> items;

    /**
     * The profile metrics (followers, magazines, articles...) of the first entry that has them.
     */
    public List<Metric> getProfileMetrics() {
        if (items != null) {
            for (CommentaryResult$Item item : items) {
                // An empty but present list still counts and hides later entries; the method
                // returns null only when no entry has the field, or when items is null.
                if (item.profileMetrics != null) {
                    return item.profileMetrics;
                }
            }
        }
        return null;
    }
}
