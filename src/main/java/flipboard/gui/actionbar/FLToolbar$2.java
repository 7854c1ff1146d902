package flipboard.gui.actionbar;

import android.view.View;

class FLToolbar$2 implements View.OnClickListener {
  final FLToolbar toolbar;

  FLToolbar$2(FLToolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override
  public void onClick(View view) {
    // Fails if the toolbar was built outside a FlipboardActivity.
    toolbar.activity.navigateUp();
  }
}
