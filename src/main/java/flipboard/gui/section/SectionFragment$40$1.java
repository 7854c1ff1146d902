/*
 * Sets the fragment's section link as the observed section on the host FeedActivity. The caller
 * schedules this only after checking for a FeedActivity, and a null activity at run time is
 * skipped.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

class SectionFragment$40$1
  implements Runnable
{
  final SectionFragment$40 outer;

  SectionFragment$40$1(SectionFragment$40 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    FeedActivity activity = (FeedActivity)this.outer.fragment.getActivity();
    if (activity != null) {
      activity.setObservingSection(this.outer.fragment.section.feedSectionLink);
    }
  }
}
