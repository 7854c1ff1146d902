/*
 * Contract for item views that show a page box, a group of suggestions placed on a section page,
 * given as a SidebarGroup.
 */
package flipboard.gui.item;

import flipboard.model.SidebarGroup;

/**
 * An item view that shows a page box: a group of suggestions (sections, magazines, people) placed
 * on a section page.
 */
public interface PageboxView extends ItemView {
    void setPagebox(SidebarGroup pagebox);
}
