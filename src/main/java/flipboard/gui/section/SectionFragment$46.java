/*
 * Reports the captured page index to the fragment's ad manager. The manager is read when the task
 * runs and is skipped if none exists then.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

class SectionFragment$46
  implements Runnable
{
  final SectionFragment fragment;
  final int currentViewIndex;

  SectionFragment$46(SectionFragment fragment, int currentViewIndex)
  {
    this.fragment = fragment;
    this.currentViewIndex = currentViewIndex;
  }
  
  @Override
  public void run()
  {
    FLAdManager adManager = this.fragment.adManager;
    if (adManager != null) {
      adManager.onPageChanged(this.currentViewIndex);
    }
  }
}
