package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * Builds up to numNewPages new groups from the pending items, taking items from the front and
 * appending each new group to both the shared groups list and the returned list. On the first
 * batch, while groups is still empty, a cover group comes first: either the user cover item's
 * group, with that item removed from the items, or else the fragment's existing sectionGroup. If
 * the activity is gone, it clears addingPages and returns null.
 */
class SectionFragment$33
  implements Func1<Object, List<Group>>
{
  final SectionFragment fragment;
  final int numNewPages;
  final List groups;
  final ArrayList items;
  final boolean fillAll;
  final ArrayList sectionItems;

  SectionFragment$33(SectionFragment fragment, int numNewPages, List groups, ArrayList items, boolean fillAll, ArrayList sectionItems)
  {
    this.fragment = fragment;
    this.numNewPages = numNewPages;
    this.groups = groups;
    this.items = items;
    this.fillAll = fillAll;
    this.sectionItems = sectionItems;
  }
  
  @Override
  public List<Group> call(Object ignored)
  {
    Group coverGroup = null;
    if (SectionFragment.getFlipboardActivity(this.fragment) == null)
    {
      this.fragment.addingPages.set(false);
      return null;
    }
    List<Group> newGroups = new ArrayList<>(this.numNewPages);
    if (this.groups.isEmpty())
    {
      if (this.fragment.section.hasUserCover())
      {
        this.fragment.sectionCoverItem = this.fragment.section.coverItem;
        coverGroup = Grouper.createSectionCoverGroup(this.fragment.section, this.fragment.sectionCoverItem);
        this.items.remove(this.fragment.sectionCoverItem);
      }
      else if (this.fragment.sectionGroup != null)
      {
        coverGroup = this.fragment.sectionGroup;
      }
      if (coverGroup != null)
      {
        newGroups.add(coverGroup);
        this.groups.add(coverGroup);
      }
    }
    // With fillAll the count is ignored, and the loop runs until the items run out or createGroup
    // returns null.
    for (int i = 0; (i < this.numNewPages) || (this.fillAll); i++)
    {
      if (this.items.isEmpty()) {
        break;
      }
      if ((this.items.get(0) == null) || (!((FeedItem)this.items.get(0)).isGroup()))
      {
        // The last argument is true for large sections or when more than 10 items remain; for
        // example, 11 items in a small section pass true.
        Group group = Grouper.createGroup(this.fragment.section, this.items, this.groups, this.sectionItems, this.fragment.getViewWidth(), this.fragment.getViewHeight(), (this.fragment.section.isLargeSection()) || (this.items.size() > 10));
        // A null group stops the build and returns the groups made so far.
        if (group == null) {
          return newGroups;
        }
        newGroups.add(group);
        this.groups.add(group);
      }
      else
      {
        List itemGroups = SectionFragment.createFranchiseGroups(this.fragment, (FeedItem)this.items.get(0), this.groups);
        if (!itemGroups.isEmpty())
        {
          this.groups.addAll(itemGroups);
          newGroups.addAll(itemGroups);
          // Franchise groups count toward numNewPages: with numNewPages 3 and two groups from the
          // first item, i becomes 2, then 3 after the loop increment, so the loop ends.
          i += itemGroups.size();
        }
        // The group item is removed whether or not it produced any groups, so every pass shrinks
        // the list.
        this.items.remove(0);
      }
    }
    return newGroups;
  }
}
