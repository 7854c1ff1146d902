/*
 * Data holder for page-box display hints. EDU_MODULES is a fixed-size list from Arrays.asList, so
 * add and remove on it throw UnsupportedOperationException.
 */
package flipboard.model;

import java.util.Arrays;
import java.util.List;

/**
 * How a page box is shown: its kind (pageboxList, pageboxGrid, an education module...), the
 * page it goes on, and its background image.
 */
public class SidebarGroup$RenderHints {

    /** Page-box kinds that are education modules, placed even when they have no items. */
    public static final List<String> EDU_MODULES = Arrays.asList("pageboxAddService", "pageboxCreateAccount",
            "pageboxFindFriends", "pageboxCompleteProfile");

    public String type;
    public int pageIndex;
    public Image backgroundImage;
}
