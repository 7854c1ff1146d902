/*
 * Lets the user choose when the daydream fetches items, storing the choice in shared preferences
 * under "daydream_fetch_items" as the enum constant's name. onCreate reads the saved choice and
 * shows a two-row list through FlipboardDreamSettings$Adapter. Tapping the header row opens a
 * single-choice dialog with the current ordinal preselected. Picking an option saves it and
 * refreshes the list.
 */
package flipboard.activities;

import flipboard.app.R;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

public class FlipboardDreamSettings extends FlipboardActivity implements AdapterView.OnItemClickListener {

    /**
     * There are three labels, with a different first label on China builds. Their order must match
     * the enum's ordinals, because both the adapter and the dialog map positions to constants by
     * index.
     */
    final int[] updateLabelIds = FlipboardManager.isChinaBuild
            ? new int[] {R.string.dream_update_always_china, R.string.dream_update_wifi_only, R.string.dream_update_never }
            : new int[] {R.string.dream_update_always, R.string.dream_update_wifi_only, R.string.dream_update_never };
    FlipboardDreamSettings$Adapter adapter;
    FlipboardDreamSettings$UpdateType updateType;

    public static FlipboardDreamSettings$UpdateType getUpdateType() {
        // An unset preference defaults to WIFI_ONLY. A stored string that names no constant makes
        // valueOf throw IllegalArgumentException.
        return FlipboardDreamSettings$UpdateType.valueOf(
                FlipboardManager.instance.sharedPreferences.getString("daydream_fetch_items",
                        FlipboardDreamSettings$UpdateType.WIFI_ONLY.name()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateType = getUpdateType();
        this.setContentView(R.layout.activity_dream_settings);
        getToolbar().setTitle(getText(R.string.dream_settings_title));
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new FlipboardDreamSettings$Adapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // When another app opened this screen, the app entry is recorded as coming from the system
        // settings.
        if (!launchedByFlipboard) {
            FlipboardManager.instance.appEnterNavFrom = UsageEvent.AppEnterNavFrom.system_settings;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // Restricted users get no dialog, and neither does a tap on the description row, whose
        // view type is 0.
        if (!flipboardManager.isRestricted() && adapter.getItemViewType(position) != 0) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            String[] labels = new String[updateLabelIds.length];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = getResources().getString(updateLabelIds[i]);
            }
            // Preselects the current choice by its ordinal, which is also its index in labels.
            dialog.setItems(labels, updateType.ordinal());
            dialog.listener = new UpdateTypeChosenListener(this);
            dialog.show(getSupportFragmentManager(), "daydream_update");
        }
    }

    @Override
    public final String getScreenName() {
        return "daydream_settings";
    }

    static class UpdateTypeChosenListener extends FLDialogAdapter {
        final FlipboardDreamSettings settings;

        UpdateTypeChosenListener(FlipboardDreamSettings settings) {
            super();
            this.settings = settings;
        }

        @Override
        public final void onItemSelected(DialogFragment dialog, int which) {
            // The dialog index maps straight to the enum constant, so labels and the enum values
            // must have the same length and order.
            this.settings.updateType = FlipboardDreamSettings$UpdateType.values()[which];
            // apply writes the preference asynchronously. getUpdateType reads the same key with
            // WIFI_ONLY as its default.
            FlipboardManager.instance.sharedPreferences.edit().putString("daydream_fetch_items", this.settings.updateType.name()).apply();
            // Rebuilds the header row so its subtitle shows the new label before the dialog
            // closes.
            this.settings.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
}
