package flipboard.gui.section;

import flipboard.model.SidebarGroup;

import rx.functions.Action1;

/**
 * When a removed group carried a sidebar group, drops that sidebar group from the fragment's
 * sidebar list too.
 */
class SectionFragment$29
  implements Action1<Group>
{
  final SectionFragment fragment;

  SectionFragment$29(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void call(Group group)
  {
    if (group.sidebarGroup != null) {
      // a fetch of the newest items may have put a new copy of the page's group in the list
      for (SidebarGroup grp : this.fragment.sidebarGroups) {
        if (grp.samePage(group.sidebarGroup)) {
          this.fragment.sidebarGroups.remove(grp);
          break;
        }
      }
    }
  }
}
