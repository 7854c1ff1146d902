/*
 * Hint listener that, after the home tab hint is shown, asks the hint manager for the swipe-up
 * hint. It does so only while the first page is current and the swipe-up hint has not yet been
 * shown.
 */
package flipboard.gui.section;

import flipboard.service.HintManager;
import flipboard.service.HintManager$HintListener;

class SectionFragment$3
  implements HintManager$HintListener
{
  final SectionFragment fragment;

  SectionFragment$3(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onHintShown(String hintId)
  {
    if ((this.fragment.currentViewIndex == 0) && ("homeTabHint".equals(hintId)) && (!this.fragment.swipeUpHintShown)) {
      HintManager.instance.showSwipeUpHint(this.fragment.getActivity(), this.fragment.section.tocSection.remoteid);
    }
  }
}
