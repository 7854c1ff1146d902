/*
 * Holds one page box sent with a section. The first render hint says how the box is shown and on
 * which page. getItems never returns null. samePage compares two groups by id and page index, so a
 * group already placed on a page can be recognised.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Collections;
import java.util.List;

/**
 * A group of items sent beside a section's items: a page box (suggested follows, magazines,
 * an education module...) with how and where to show it.
 */
public class SidebarGroup extends JsonSerializable {

    public String groupId;
    public String title;
    public String description;
    /** The kind of page box, as reported in usage. */
    public String usageType;
    public boolean showInline;
    public String impressionValue;
    public List<FeedItem> items;
    public List<Metric> metrics;
    public List<SidebarGroup$RenderHints> renderHints;

    public List<FeedItem> getItems() {
        // Returns a shared immutable empty list when no items were sent; adding to that list
        // throws.
        return items != null ? items : Collections.<FeedItem>emptyList();
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    /** How to show the group as a page box, or null when it has no render hints. */
    public SidebarGroup$RenderHints getPageboxHints() {
        // Only the first hint is used; any later hints are ignored here.
        return renderHints == null || renderHints.isEmpty() ? null : renderHints.get(0);
    }

    /** Whether the other group is this group placed on the same page. */
    public boolean samePage(SidebarGroup other) {
        // A null id never matches, not even another null id.
        if (other == null || groupId == null || !groupId.equals(other.groupId)) {
            return false;
        }
        SidebarGroup$RenderHints mine = getPageboxHints();
        SidebarGroup$RenderHints theirs = other.getPageboxHints();
        // For example, the same id with page indexes 2 and 2 matches, but 2 and 3 does not. Two
        // groups with no hints match; a group with hints and one without do not.
        return mine == null ? theirs == null : theirs != null && mine.pageIndex == theirs.pageIndex;
    }

    /** The "source" a section opened from a page box of this kind is reported with. */
    public static String getPageboxNavFrom(String usageType) {
        // For example, usage type "x" gives "pagebox_x", and null gives "pagebox".
        return usageType != null ? "pagebox_" + usageType : "pagebox";
    }
}
