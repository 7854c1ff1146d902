/*
 * Reports the captured page index to the outer fragment's ad manager, which the outer task had
 * found non-null when it scheduled this one.
 */
package flipboard.gui.section;

class SectionFragment$36$1
  implements Runnable
{
  final SectionFragment$36 outer;
  final int index;

  SectionFragment$36$1(SectionFragment$36 outer, int index)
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
