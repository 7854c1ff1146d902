/*
 * One page of section-list results with a typed list.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a service's section list, with the key of the next page (null at the end).
 */
public class SectionListResult {

    public boolean success;
    public String errormessage;
    public String pageKey;
    public List<SectionListItem> results;

    public List<ContentDrawerListItem> getItems() {
        // Returns a new list on each call, so callers can change it without touching results.
        // Returns null when no results came.
        return results == null ? null : new ArrayList<ContentDrawerListItem>(results);
    }
}
