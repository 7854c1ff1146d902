/*
 * After new items arrive, it processes them into the fragment with the true flag and clears the
 * section's needs-refresh mark. It then shows a "Refreshed" toast if the fragment still has a
 * FlipboardActivity.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;

import java.util.List;

class SectionFragment$41
  implements Runnable
{
  final SectionFragment fragment;
  final List response;

  SectionFragment$41(SectionFragment fragment, List response)
  {
    this.fragment = fragment;
    this.response = response;
  }
  
  @Override
  public void run()
  {
    this.fragment.processNewItems(this.response, true);
    this.fragment.section.setNeedsRefresh(false);
    FlipboardActivity activity = SectionFragment.getFlipboardActivity(this.fragment);
    if (activity != null) {
      FLToast.makeText(activity, "Refreshed", 0).show();
    }
  }
}
