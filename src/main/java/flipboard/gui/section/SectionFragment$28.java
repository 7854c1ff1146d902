/*
 * Maps a group to the feed items it stands for. A franchise group with a meta item yields only
 * that item, as an immutable single-element list. Otherwise each list-type item is replaced by its
 * referredByItems and other items keep their order.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Func1;

class SectionFragment$28
  implements Func1<Group, List<FeedItem>>
{
  final SectionFragment fragment;

  SectionFragment$28(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public List<FeedItem> call(Group group)
  {
    List<FeedItem> items;
    if ((group.franchiseMeta != null) && (group.franchiseMeta.item != null))
    {
      items = Collections.singletonList(group.franchiseMeta.item);
    }
    else
    {
      items = new LinkedList<>();
      for (FeedItem item : group.items)
      {
        if (item.isType("list")) {
          items.addAll(item.referredByItems);
        } else {
          items.add(item);
        }
      }
    }
    return items;
  }
}
