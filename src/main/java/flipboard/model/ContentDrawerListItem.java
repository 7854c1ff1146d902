/*
 * A common row contract for the content guide and lists built like it, so one adapter can show
 * headers, feed items and a loading row side by side. Implementers only have to return a row type.
 * Every other method has a neutral default (null title, suffix and children; not disabled, not
 * editable, not invisible), so a row class overrides only what it can supply.
 */
package flipboard.model;

import java.util.List;

/**
 * A row of the content guide and of the lists built like it (headers, folders, sections,
 * services, notifications). Only the row type must be given; the rest has plain defaults that
 * the row classes override where they have something to offer.
 */
public interface ContentDrawerListItem {

    /** The row type of the appended "loading more" row. */
    int LOADING = 12;

    /**
     * Row types in use here are 1 for a header, 6 for a feed item and LOADING (12) for the loading
     * row.
     */
    int getItemType();

    default String getTitle() {
        return null;
    }

    default String getTitleSuffix() {
        return null;
    }

    default List<ContentDrawerListItem> getChildren() {
        return null;
    }

    default boolean isDisabled() {
        return false;
    }

    default boolean canEdit() {
        return false;
    }

    /** Hidden while it is being dragged to a new place. */
    default void setIsInvisible(boolean invisible) {
    }

    default boolean isInvisible() {
        return false;
    }
}
