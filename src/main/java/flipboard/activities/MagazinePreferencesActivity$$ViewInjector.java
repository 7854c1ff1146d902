/*
 * Binds the preferences screen's toolbar and save button from the layout into the activity's
 * fields and wires the button to saving. inject looks up each view as required and casts it to its
 * type, and reset clears both fields. A click on save goes through a debouncing listener that sets
 * the activity result to 0 and then calls the fragment's save().
 */
package flipboard.activities;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class MagazinePreferencesActivity$$ViewInjector<T extends MagazinePreferencesActivity>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T activity, Object source)
  {
    activity.toolbar = ((FLToolbar)finder.castView((View)finder.findRequiredView(source, R.id.fragment_toolbar, "field 'toolbar'"), R.id.fragment_toolbar, "field 'toolbar'"));
    View view = (View)finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveClick'");
    activity.saveButton = ((Button)finder.castView(view, R.id.save_button, "field 'saveButton' and method 'onSaveClick'"));
    // The listener keeps the activity rather than the view, so each click reads activity.fragment
    // at the moment of the click.
    view.setOnClickListener(new SaveClickListener(this, activity));
  }
  
  @Override
  public void reset(T activity)
  {
    activity.toolbar = null;
    activity.saveButton = null;
  }

  static class SaveClickListener extends DebouncingOnClickListener {
    final MagazinePreferencesActivity$$ViewInjector injector;
    final MagazinePreferencesActivity activity;

    SaveClickListener(MagazinePreferencesActivity$$ViewInjector injector, MagazinePreferencesActivity activity) {
      this.injector = injector;
      this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
      MagazinePreferencesActivity activity = this.activity;
      activity.setResult(0);
      activity.fragment.save();
    }
  }
}
