/*
 * Mapping step over fetched sidebar groups. Each group is added to the fragment's sidebar list
 * unless an existing page group already holds a sidebar for the same page. A copy of the updated
 * list is returned.
 */
package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.functions.Func1;

class SectionFragment$9$1 implements Func1 {
    final SectionFragment$9 parent;

    SectionFragment$9$1(SectionFragment$9 parent) {
        super();
        this.parent = parent;
    }

    @Override
    public final Object call(Object groups) {
        Iterator iterator = ((List) groups).iterator();

        while (iterator.hasNext()) {
            SidebarGroup sidebarGroup = (SidebarGroup) iterator.next();
            boolean alreadyShown = false;

            // The scan stops at the first match; groups without a sidebar never match.
            for (int i = 0; i < parent.fragment.groups.size() && !alreadyShown; ++i) {
                Group group = parent.fragment.groups.get(i);
                if (group.sidebarGroup != null && group.sidebarGroup.samePage(sidebarGroup)) {
                    alreadyShown = true;
                }
            }

            if (!alreadyShown) {
                parent.fragment.sidebarGroups.add(sidebarGroup);
            }
        }

        // The result is a new list, so later changes to the fragment's list don't show up in it.
        return new ArrayList(parent.fragment.sidebarGroups);
    }
}
