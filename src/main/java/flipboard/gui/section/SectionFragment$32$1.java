/*
 * Builds the view for one group only when asked. It creates a fresh section page from the same
 * fragment state that SectionFragment$32 uses, and sets cover mode for layout type 1 in a
 * my-magazine section. It then wires the scrubber, the third-party flag, the header and the items
 * before returning the page.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.FlippingContainer;

class SectionFragment$32$1
  implements FlippingContainer.ChildGenerator
{
  final SectionFragment$32 outer;
  final Group group;

  SectionFragment$32$1(SectionFragment$32 outer, Group group)
  {
    this.outer = outer;
    this.group = group;
  }
  
  @Override
  public final View createView()
  {
    SectionPage page = SectionViewAdapter.getPageForGroup(this.outer.activity, this.outer.fragment.section, this.group, this.outer.fragment.itemDisplayedCounter, this.outer.fragment, this.outer.fragment, this.outer.fragment.navFrom);
    if ((this.outer.fragment.section.isMyMagazine()) && (this.group.layoutType == 1)) {
      page.setCoverMode();
    }
    page.setScrubber(this.outer.fragment.scrubber);
    page.setIsOpenedFromThirdParty(this.outer.fragment.launchedFromSamsung);
    page.updateHeader();
    page.applyItems();
    return page;
  }
}
