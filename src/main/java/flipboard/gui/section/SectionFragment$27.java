/*
 * Removes every group in the emitted list from the captured groups list; removeAll drops each
 * equal entry, and an empty emission changes nothing.
 */
package flipboard.gui.section;

import java.util.List;

import rx.functions.Action1;

class SectionFragment$27
  implements Action1<List<Group>>
{
  final SectionFragment fragment;
  final List groups;

  SectionFragment$27(SectionFragment fragment, List groups)
  {
    this.fragment = fragment;
    this.groups = groups;
  }
  
  @Override
  public void call(List<Group> removedGroups)
  {
    this.groups.removeAll(removedGroups);
  }
}
