/*
 * Reports the captured page index to the outer fragment's ad manager; the outer task checked that
 * the manager was non-null before scheduling this one.
 */
package flipboard.gui.section;

class SectionFragment$35$1
  implements Runnable
{
  final SectionFragment$35 outer;
  final int index;

  SectionFragment$35$1(SectionFragment$35 outer, int index)
  {
    this.outer = outer;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    this.outer.fragment.adManager.onPageChanged(this.index);
  }
}
