/*
 * Moves the scrubber and the fragment to the first page. Then, if an ad manager exists, it
 * schedules a named task that reports the resulting page index to it.
 */
package flipboard.gui.section;

class SectionFragment$35
  implements Runnable
{
  final SectionFragment fragment;
  final SectionScrubber scrubber;

  SectionFragment$35(SectionFragment fragment, SectionScrubber scrubber)
  {
    this.fragment = fragment;
    this.scrubber = scrubber;
  }
  
  @Override
  public void run()
  {
    this.scrubber.setPosition(0);
    this.fragment.setCurrentIndex(0);
    if (this.fragment.adManager != null)
    {
      // The index is read now, after setCurrentIndex(0), and is captured for the later task.
      int i = this.fragment.currentViewIndex;
      this.fragment.flipboardManager.runNamed("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$35$1(this, i));
    }
  }
}
