package flipboard.gui.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.service.Section;

/**
 * Opens the section and finishes the current activity.
 */
class FLToolbar$3 implements View.OnClickListener {
  final FLToolbar toolbar;
  final Section section;
  final Bundle extras;

  FLToolbar$3(FLToolbar toolbar, Section section, Bundle extras) {
    this.toolbar = toolbar;
    this.section = section;
    this.extras = extras;
  }

  @Override
  public void onClick(View view) {
    Intent intentTargetSection = section.buildIntent(toolbar.activity, extras);
    // These extras tell the opened section how it was launched.
    intentTargetSection.putExtra("launched_by_flipboard_activity", false);
    intentTargetSection.putExtra("launched_by_sstream", true);
    toolbar.activity.startActivity(intentTargetSection);
    toolbar.activity.overridePendingTransition(2130968608, 2130968609);
    // The current activity finishes, so going back skips it.
    toolbar.activity.finish();
  }
}
