/*
 * A header row that carries a fixed title and a category, and reports row type 1 so lists can tell
 * it apart from item rows.
 */
package flipboard.model;

/**
 * A header row of a content-guide list; the category names what the rows below it are.
 */
public class ContentDrawerListItemHeader implements ContentDrawerListItem {

    public final String title;
    public final String category;

    public ContentDrawerListItemHeader(String title, String category) {
        this.title = title;
        this.category = category;
    }

    @Override
    public int getItemType() {
        // Type 1 separates headers from feed-item rows (6) and the loading row (12).
        return 1;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
