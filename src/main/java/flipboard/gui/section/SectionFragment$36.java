/*
 * Moves the scrubber and the fragment to lastPage. Then, when an ad manager exists, it schedules a
 * named task that reports the page index to it.
 */
package flipboard.gui.section;

class SectionFragment$36
  implements Runnable
{
  final SectionFragment fragment;
  final SectionScrubber scrubber;
  final int lastPage;

  SectionFragment$36(SectionFragment fragment, SectionScrubber scrubber, int lastPage)
  {
    this.fragment = fragment;
    this.scrubber = scrubber;
    this.lastPage = lastPage;
  }
  
  @Override
  public void run()
  {
    this.scrubber.setPosition(this.lastPage);
    this.fragment.setCurrentIndex(this.lastPage);
    if (this.fragment.adManager != null)
    {
      // currentViewIndex is read right after setCurrentIndex(lastPage), so the task reports the
      // index as it stands after the move.
      int i = this.fragment.currentViewIndex;
      this.fragment.flipboardManager.runNamed("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$36$1(this, i));
    }
  }
}
