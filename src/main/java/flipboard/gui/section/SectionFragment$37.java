package flipboard.gui.section;

/**
 * Reports the page change when the ad manager is present.
 */
class SectionFragment$37
  implements Runnable
{
  final SectionFragment fragment;
  final int index;

  SectionFragment$37(SectionFragment fragment, int index)
  {
    this.fragment = fragment;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    if (this.fragment.adManager != null) {
      this.fragment.adManager.onPageChanged(this.index);
    }
  }
}
