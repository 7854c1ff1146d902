/*
 * Holds unread counts keyed by section id and answers lookups with zero as the default.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

import java.util.Map;

/**
 * The number of unread notifications per notifications section.
 */
public class UnreadNotificationsResponse extends FlapObjectResult<Object> {

    public Map<String, Integer> unreadCounts;

    /**
     * Returns 0 when the map, the id or its entry is missing; for example, an id that is not in
     * the map gives 0.
     */
    public int getUnreadCount(String sectionId) {
        if (unreadCounts == null || sectionId == null) {
            return 0;
        }
        Integer count = unreadCounts.get(sectionId);
        return count != null ? count : 0;
    }
}
