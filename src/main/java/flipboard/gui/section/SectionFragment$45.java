/*
 * Dialog adapter that subscribes to the captured observable with a plain ObserverAdapter when the
 * positive button is clicked, so the work starts only on that confirmation.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.util.ObserverAdapter;

import rx.Observable;

class SectionFragment$45
  extends FLDialogAdapter
{
  final SectionFragment fragment;
  final Observable obs;

  SectionFragment$45(SectionFragment fragment, Observable obs)
  {
    this.fragment = fragment;
    this.obs = obs;
  }
  
  @Override
  public final void onPositiveClicked(DialogFragment dialog)
  {
    this.obs.subscribe(new ObserverAdapter());
  }
}
