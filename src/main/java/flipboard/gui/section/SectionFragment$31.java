package flipboard.gui.section;

import android.util.Pair;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;

import java.util.List;

import rx.functions.Action1;

/**
 * Adds built pages to the fragment and the flip views, either appended or inserted just after any
 * cover page.
 */
class SectionFragment$31
  implements Action1<List<Pair<SectionPage, FlippingContainer.ChildGenerator>>>
{
  final SectionFragment fragment;
  final boolean prepend;
  int index;
  
  SectionFragment$31(SectionFragment fragment, boolean prepend)
  {
    this.fragment = fragment;
    this.prepend = prepend;
    // Index 1 skips the cover page, so prepended pages land after it.
    this.index = fragment.section.hasCover() ? 1 : 0;
  }
  
  @Override
  public void call(List<Pair<SectionPage, FlippingContainer.ChildGenerator>> pages)
  {
    this.fragment.hideLoadingPage();
    FlipTransitionViews views = this.fragment.getFlipViews();
    for (Pair<SectionPage, FlippingContainer.ChildGenerator> pagePair : pages)
    {
      SectionPage page = pagePair.first;
      if (views != null)
      {
        page.setScrubber(this.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.fragment.launchedFromSamsung);
        page.updateHeader();
        page.applyItems();
        if (this.prepend)
        {
          this.fragment.addGroupAt(this.index, page.group);
          views.addPage(this.index, page, pagePair.second);
        }
        else
        {
          this.fragment.addGroup(page.group);
          views.addPage(-1, page, pagePair.second);
        }
        this.index += 1;
        // Prepending shifts the current page back by one. Only the gap refresh prepends, and with a
        // cover it has just taken the cover page off the front, so currentViewIndex is one past the
        // page in view: a page inserted at or before that page is one whose next index is at most
        // currentViewIndex.
        if ((this.prepend) && ((!this.fragment.section.hasCover()) || (this.index <= this.fragment.currentViewIndex))) {
          this.fragment.currentViewIndex++;
        }
      }
    }
    // The initial page index is applied only when it lies within 0 to groups.size() - 1;
    // out-of-range values are ignored.
    if (!this.fragment.needsRestore)
    {
      SectionFragment.markNeedsRestore(this.fragment);
      if ((this.fragment.initialPageIndex >= 0) && (this.fragment.initialPageIndex < this.fragment.groups.size()))
      {
        this.fragment.setCurrentIndex(this.fragment.initialPageIndex);
        if (views != null) {
          views.setCurrentViewIndex(this.fragment.initialPageIndex);
        }
      }
    }
  }
}
