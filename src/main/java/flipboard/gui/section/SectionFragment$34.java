/*
 * Tells the ad manager, if one exists when the task runs, which page position is now shown.
 */
package flipboard.gui.section;

class SectionFragment$34
  implements Runnable
{
  final SectionFragment fragment;
  final int position;

  SectionFragment$34(SectionFragment fragment, int position)
  {
    this.fragment = fragment;
    this.position = position;
  }
  
  @Override
  public void run()
  {
    if (this.fragment.adManager != null) {
      this.fragment.adManager.onPageChanged(this.position);
    }
  }
}
