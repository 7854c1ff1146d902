/*
 * Runnable that makes the outer fragment refresh its scrubber when executed.
 */
package flipboard.gui.section;

class SectionFragment$47$2
  implements Runnable
{
  final SectionFragment$47 outer;

  SectionFragment$47$2(SectionFragment$47 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    this.outer.fragment.refreshScrubber();
  }
}
