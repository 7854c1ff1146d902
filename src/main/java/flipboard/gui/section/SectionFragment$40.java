package flipboard.gui.section;

import flipboard.activities.FeedActivity;
import flipboard.model.FLObject;
import flipboard.service.Flap$TypedResultObserver;

/**
 * Result callback whose success, when the fragment sits in a FeedActivity, sets the observed
 * section on the UI thread; failure does nothing.
 */
class SectionFragment$40
  implements Flap$TypedResultObserver<FLObject>
{
  final SectionFragment fragment;

  SectionFragment$40(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void notifySuccess(FLObject result)
  {
    // The activity check runs on the callback thread, before the work is posted to the UI thread.
    if ((this.fragment.getActivity() instanceof FeedActivity)) {
      this.fragment.flipboardManager.runOnUiThread(new SectionFragment$40$1(this));
    }
  }
  
  @Override
  public void notifyFailure(String message)
  {
  }
}
