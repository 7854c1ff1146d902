/*
 * A content guide folder shown as a drawer entry of item type 3. getChildren builds a new list on
 * each call, with subfolders first and then sections.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the content guide: a category of sections (or of further folders).
 */
public class ConfigFolder implements ContentDrawerListItem {

    public String remoteid;
    public String title;
    public String categoryTitle;
    /** The group the folder belongs to, such as "featured". */
    public String groupid;
    public List<ConfigSection> sections;
    public List<ConfigFolder> folders;

    public boolean isGroup(String group) {
        // A null argument never matches, and the comparison is case-sensitive.
        return group != null && group.equals(groupid);
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // A new list on every call, so callers may change it without affecting the folder; null
        // lists are skipped, which gives an empty list when both are absent.
        List<ContentDrawerListItem> children = new ArrayList<>();
        if (folders != null) {
            children.addAll(folders);
        }
        if (sections != null) {
            children.addAll(sections);
        }
        return children;
    }
}
