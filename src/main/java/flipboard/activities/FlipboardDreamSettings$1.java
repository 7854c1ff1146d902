package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;

/**
 * Saves the chosen update type and refreshes the list.
 */
class FlipboardDreamSettings$1 extends FLDialogAdapter {
    final FlipboardDreamSettings settings;

    FlipboardDreamSettings$1(FlipboardDreamSettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void onItemSelected(DialogFragment dialog, int which) {
        // Works only because which indexes the labels, which are in UpdateType order.
        this.settings.updateType = FlipboardDreamSettings$UpdateType.values()[which];
        FlipboardManager.instance.sharedPreferences.edit().putString("daydream_fetch_items", this.settings.updateType.name()).apply();
        this.settings.adapter.notifyDataSetChanged();
        // Closes the dialog after the choice is saved.
        dialog.dismiss();
    }
}
