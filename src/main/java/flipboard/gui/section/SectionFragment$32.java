/*
 * Turns a list of groups into page pairs, one per group and in the same order. Each pair holds a
 * section page built now and a SectionFragment$32$1 generator that can build another page for the
 * same group later. The page built here gets only cover mode; its scrubber, header and items are
 * applied by the consumer, as SectionFragment$31 does, while the generator applies them itself.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.flipping.FlippingContainer;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class SectionFragment$32
  implements Func1<List<Group>, List<Pair<SectionPage, FlippingContainer.ChildGenerator>>>
{
  final SectionFragment fragment;
  final FlipboardActivity activity;

  SectionFragment$32(SectionFragment fragment, FlipboardActivity activity)
  {
    this.fragment = fragment;
    this.activity = activity;
  }
  
  @Override
  public List<Pair<SectionPage, FlippingContainer.ChildGenerator>> call(List<Group> groups)
  {
    // The list is sized to the group count because exactly one pair is added per group.
    List<Pair<SectionPage, FlippingContainer.ChildGenerator>> pages = new ArrayList<>(groups.size());
    for (Group group : groups)
    {
      SectionFragment$32$1 generator = new SectionFragment$32$1(this, group);
      SectionPage page = SectionViewAdapter.getPageForGroup(this.activity, this.fragment.section, group, this.fragment.itemDisplayedCounter, this.fragment, this.fragment, this.fragment.navFrom);
      if ((this.fragment.section.isMyMagazine()) && (group.layoutType == 1)) {
        page.setCoverMode();
      }
      pages.add(new Pair<SectionPage, FlippingContainer.ChildGenerator>(page, generator));
    }
    return pages;
  }
}
