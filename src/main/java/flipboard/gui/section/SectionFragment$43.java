/*
 * Error handler that ignores the throwable's details and shows the block_user_failed string
 * through FLToast on the fragment's activity.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.gui.FLToast;

import rx.functions.Action1;

class SectionFragment$43
  implements Action1<Throwable>
{
  final SectionFragment fragment;

  SectionFragment$43(SectionFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void call(Throwable ignored)
  {
    FLToast.showMessage(SectionFragment.getFlipboardActivity(this.fragment), this.fragment.getString(R.string.block_user_failed));
  }
}
