/*
 * Stores the widget refresh interval in the app's shared preferences and submits usage events for
 * launches and items opened from the widget. The lazily created singleton reads and writes through
 * FlipboardManager's preferences, so FlipboardManager.instance must exist before any interval
 * call. The two usage methods are static and need no instance. The interval and the flag saying
 * whether the user picked it are always written together in one edit.
 */
package flipboard.widget;

import android.content.Intent;
import android.content.SharedPreferences;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

/**
 * Settings and usage of the home-screen widget: how often it refreshes, and the app launches and
 * items opened from it.
 */
public class FlipboardWidgetManager {
    static final String PREF_UPDATE_INTERVAL = "widget_update_interval";
    static final String PREF_UPDATE_INTERVAL_CHOSEN = "widget_update_interval_chosen";

    private static FlipboardWidgetManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return FlipboardManager.instance.sharedPreferences;
    }

    /**
     * Milliseconds between refreshes: 0 for manual only, negative while never set.
     */
    public long getUpdateIntervalMs() {
        return prefs().getLong(PREF_UPDATE_INTERVAL, -1);
    }

    /**
     * @param chosenByUser true when the user picked it, so later defaults do not replace it
     */
    public void setUpdateInterval(long intervalMs, boolean chosenByUser) {
        // apply() updates the in-memory values at once and saves them to disk in the background,
        // so both keys change together without blocking the caller.
        prefs().edit().putLong(PREF_UPDATE_INTERVAL, intervalMs).putBoolean(PREF_UPDATE_INTERVAL_CHOSEN, chosenByUser).apply();
    }

    /** The app was launched from the widget. */
    public static void onLaunchedFromWidget(Intent intent, String sectionId, String itemId, FeedItem item) {
        // Records an app enter event with nav_from set to widget, plus the given section and item
        // ids.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.app)
                .set(UsageEvent.CommonEventData.nav_from, "widget")
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.item_id, itemId)
                .submit();
    }

    /** An item shown in the widget was opened. */
    public static void onItemOpened(Intent intent, String sectionId, String itemId, FeedItem item) {
        // A null item still submits the event, with a null item type.
        UsageEvent.create(UsageEvent.EventAction.display_item, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.nav_from, "widget")
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.item_id, itemId)
                .set(UsageEvent.CommonEventData.item_type, item != null ? item.type : null)
                .submit();
    }
}
