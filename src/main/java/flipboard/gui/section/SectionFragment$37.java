package flipboard.gui.section;

/**
 * Reports the page change with no null check on the ad manager.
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
    this.fragment.adManager.onPageChanged(this.index);
  }
}
