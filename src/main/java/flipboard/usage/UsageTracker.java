/*
 * Static timing state with no locking: each trackItemOpened call overwrites the previous item and
 * start time, so only the most recent open is timed.
 */
package flipboard.usage;

import flipboard.model.FeedItem;

/**
 * Remembers which item is being opened and since when, so the time until its page is ready can be
 * reported.
 */
public class UsageTracker {
    /** Id of the item whose load is being timed, or null. */
    public static String loadItemId;
    /** When that load started (ms), or 0 once reported. */
    public static long loadStartTime;

    /** An item is opened from a feed: its load starts now. */
    public static void trackItemOpened(FeedItem item) {
        loadItemId = item.id;
        loadStartTime = System.currentTimeMillis();
    }
}
