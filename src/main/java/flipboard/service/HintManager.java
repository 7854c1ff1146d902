/*
 * Decides whether and how to show configured hints anchored to registered views, and keeps the
 * local usage counters that hint conditions read back. Callers register anchor views under string
 * keys. showHint looks up the hints configured for a key, checks each hint's conditions and the
 * session and spacing caps, and presents the first eligible one as a pulse overlay, an alert
 * dialog or a lightbox activity. A volatile hintPending flag is claimed before presenting and
 * cleared in recordHintShown, so only one hint is in flight at a time. recordHintShown updates the
 * caps, bumps a usage counter through logHintAction and notifies listeners; conditionsMet reads
 * those counters for unnamed count actions and time intervals.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LightBoxHintActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.SwipeUpHintLayout;
import flipboard.gui.SwipeUpHintLayout$OnStopListener;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.hints.PulseHintView;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints$Condition;
import flipboard.model.ConfigHints$Hint;
import flipboard.model.Magazine;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HintManager {
    /**
     * Logger under the "hint" tag; conditionsMet and clearCachedKeys write their warnings through
     * it.
     */
    public static final Log log = Log.getLogger("hint");
    public static final Set<String> skippedChannels = new HashSet<>(Arrays.asList("pushNotification", "email"));

    /**
     * While true, showHint returns before looking at any configured hint.
     */
    public static boolean suppressed = false;

    public static int hintVersion = 1;
    /**
     * Assigned by every constructor call, so it refers to the most recently created manager.
     */
    public static HintManager instance;
    /** Set by experiment 78 (server-assigned test group 2). */
    public static boolean experiment78Enabled;
    /** Teaser mode from experiment 108: 0 off, 1 or 2. */
    public static int teaserTestMode;

    /**
     * The swipe-up overlay currently added by showSwipeUpHint; SwipeUpHintStopListener sets it
     * back to null when the layout stops.
     */
    public SwipeUpHintLayout swipeUpHintLayout;
    /**
     * Source of the per-session cap and the separation interval; when null, showHint skips both
     * caps.
     */
    ConfigHints config;
    /**
     * Anchor views keyed by the same strings as hintsByKey; registering a second view under a key
     * replaces the first.
     */
    Map<String, View> hintViews;
    /**
     * Candidate hints per anchor key, tried in list order; while this map is null, showHint never
     * shows anything.
     */
    Map<String, List<ConfigHints$Hint>> hintsByKey;
    /**
     * Holds "<action>__count_" ints and "<action>__updated_" epoch-millisecond timestamps, written
     * by LogActionRunnable and read by conditionsMet.
     */
    final SharedPreferences usagePrefs;
    /**
     * Hints recorded as shown by this manager, compared against
     * config.hintsPerSessionFrequencyCap; it lives only in memory.
     */
    private int sessionHintCount;
    /**
     * Wall-clock milliseconds of the last shown hint; 0 until the first one, which keeps the
     * separation check off.
     */
    private long lastHintShownTime;
    /**
     * Volatile so the unlocked first read in showHint sees the latest value; it is set in showHint
     * under the manager's lock and cleared only in recordHintShown.
     */
    private volatile boolean hintPending;
    /**
     * Told of every hint recorded as shown, besides the listener passed with each showHint call.
     */
    private final List<HintManager$HintListener> hintListeners = new ArrayList<>();

    public HintManager() {
        this.instance = this;
        hintViews = new ArrayMap<>();
        // Private preferences file holding the usage counters; clearCachedKeys empties it.
        usagePrefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage", Context.MODE_PRIVATE);
    }

    public final void registerHintView(View hintView, String key) {
        hintViews.put(key, hintView);
    }

    public final void unregisterHintView(String key) {
        hintViews.remove(key);
    }

    /**
     * Synchronized on the list because recordHintShown copies it under the same lock.
     */
    public final void addHintListener(HintManager$HintListener listener) {
        synchronized (hintListeners) {
            hintListeners.add(listener);
        }
    }

    /**
     * The home tab key is tried before the search tab key. If the first call leaves a hint
     * pending, the second call finds the slot taken and shows nothing.
     */
    public final void showTabHints(HintManager$HintListener listener) {
        showHint(hintViews.get("homeTabHint"), "homeTabHint", listener);
        showHint(hintViews.get("searchTabHint"), "searchTabHint", listener);
    }

    /**
     * Shows at most one hint for viewIdKey. The gates run in order: an anchor is present, the
     * "show_hints" preference is on, the user uid is valid, the manager is not suppressed, and the
     * anchor is shown and visible on screen. The hints for the key are then tried in list order,
     * and the first that passes its conditions and caps ends the call.
     */
    public final void showHint(final View anchorView, final String viewIdKey, HintManager$HintListener listener) {
        if (null == anchorView || !FlipboardManager.instance.sharedPreferences.getBoolean("show_hints", true)) {
            return;
        }

        if (!FlipboardManager.instance.user.hasValidUid() || suppressed || !anchorView.isShown()) {
            return;
        }

        if (!AndroidUtil.isVisibleOnScreen(anchorView)) {
            return;
        }

        final HintManager$HintListener hintListener = listener;

        if (hintsByKey != null) {
            List<ConfigHints$Hint> hints = hintsByKey.get(viewIdKey);
            if (hints != null) {

                for (ConfigHints$Hint hint : hints) {
                    // No hint may start while any flip is active, whatever its conditions say.
                    boolean show = FlipUtil.getActiveFlipCount() == 0 && conditionsMet(hint.conditions);

                    // Hints flagged ignoresGlobalCaps skip both caps below, and so does every hint
                    // while config is null.
                    if (show && config != null && !hint.ignoresGlobalCaps) {
                        // The comparison is strict. With a cap of 3.0, counts 0 to 3 pass, and
                        // hints are blocked once sessionHintCount reaches 4. A cap of 0 or less
                        // disables the check, and the debug preference overrides it.
                        if (config.hintsPerSessionFrequencyCap > 0.0 && sessionHintCount > config.hintsPerSessionFrequencyCap) {
                            if (!FlipboardManager.instance.sharedPreferences.getBoolean("ignore_hint_session_freq_cap", false)) {
                                show = false;
                            }
                        }
                        // Elapsed time is truncated to whole seconds. With an interval of 60, a
                        // hint shown 60.9 s ago gives 60 ≤ 60 and blocks, while one shown 61 s ago
                        // passes.
                        if (lastHintShownTime > 0 && ((System.currentTimeMillis() - lastHintShownTime) / 1000) <= config.hintSeparationTimeInterval) {
                            if (!FlipboardManager.instance.sharedPreferences.getBoolean("ignore_hint_time_freq_cap", false)) {
                                show = false;
                            }
                        }
                    }

                    if (show) {
                        // Double-checked under the manager's lock so that two callers cannot both
                        // claim the slot. A caller that finds it taken keeps done false and
                        // returns below without showing.
                        boolean done = false;
                        if (!hintPending) {
                            synchronized (this) {
                                if (!hintPending) {
                                    hintPending = true;
                                    done = true;
                                }
                            }
                        }
                        if (done) {
                            // The anchor's context must be a FlipboardActivity, or this cast
                            // throws ClassCastException.
                            final FlipboardActivity activity = (FlipboardActivity) anchorView.getContext();
                            // When the activity is not resumed, recordHintShown is called with
                            // didShow false. That releases the slot but leaves every counter and
                            // listener untouched.
                            if (!activity.resumed) {
                                recordHintShown(hint, false, hintListener);
                                return;
                            }

                            if (JavaUtil.safeEquals(hint.type, ConfigHints$Hint.TYPE_PULSE)) {
                                PulseHintView hintView = (PulseHintView) View.inflate(anchorView.getContext(), R.layout.pulse_hint_view, null);
                                hintView.anchorView = anchorView;
                                hintView.hint = hint;
                                hintView.hintManager = this;
                                hintView.hintListener = hintListener;

                                ViewGroup.LayoutParams lp = hintView.pulse.getLayoutParams();
                                // Sizes come in density-independent units. For example, pulseSize
                                // 40 at density 2.0 gives an 80 px pulse.
                                lp.width = lp.height = (int) (hint.pulseSize * hintView.density);
                                hintView.spacing = (int) (hint.bubbleDistance * hintView.density);

                                String title = hint.title();
                                if (title != null) {
                                    hintView.titleView.setText(title);
                                }
                                String subtitle = hint.subtitle();
                                if (subtitle != null) {
                                    hintView.subtitleView.setText(subtitle);
                                }
                                // Delays are in seconds. With presentationDelay 0.5 and duration
                                // 3, the pulse appears after 500 ms and is dismissed at 3500 ms; a
                                // duration of 0 or less leaves it up with no timed dismissal.
                                FlipboardManager.instance.postDelayed((int) (hint.presentationDelay * 1000), new PulseHintView.ShowRunnable(hintView));
                                if (hint.duration > 0) {
                                    FlipboardManager.instance.postDelayed((int) ((hint.presentationDelay + hint.duration) * 1000), new PulseHintView.DismissRunnable(hintView));
                                }
                                // Added full screen (-1 is MATCH_PARENT) over the activity
                                // content. This branch does not call recordHintShown itself, so
                                // hintPending is still set when showHint returns.
                                activity.addContentView(hintView, new ViewGroup.LayoutParams(-1, -1));
                            } else if (JavaUtil.safeEquals(hint.type, ConfigHints$Hint.TYPE_ALERT)) {
                                {
                                    String actionTitle = hint.actionTitle();
                                    String cancelTitle = hint.cancelTitle();
                                    Context context = anchorView.getContext();
                                    FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                                    dialog.title = hint.title();
                                    dialog.message = hint.subtitle();
                                    // Falls back to the app's cancel and ok strings when the hint
                                    // gives no button titles.
                                    dialog.neutralText = cancelTitle != null ? cancelTitle : context.getResources().getString(R.string.cancel);
                                    dialog.positiveText = actionTitle != null ? actionTitle : context.getResources().getString(R.string.ok);
                                    dialog.canceledOnTouchOutside = false;
                                    // The listener records the hint as shown only when the dialog
                                    // is dismissed, so the slot stays claimed while the dialog is
                                    // open.
                                    dialog.listener = new HintDialogListener(this, hint, anchorView, hintListener);
                                    dialog.show(((FlipboardActivity) anchorView.getContext()).getSupportFragmentManager(), "dialog_hint");
                                }
                            } else if (JavaUtil.safeEquals(hint.type, ConfigHints$Hint.TYPE_LIGHTBOX)) {
                                {
                                    Intent intent = new Intent(anchorView.getContext(), LightBoxHintActivity.class);
                                    if (hint.title() != null) {
                                        intent.putExtra("extra_title", hint.title());
                                    }
                                    // Only a hint with a url starts the lightbox. It is recorded
                                    // as shown right after the activity starts, without waiting
                                    // for the lightbox to close.
                                    if (hint.url != null) {
                                        intent.putExtra("extra_url", hint.url);
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_delay);
                                        recordHintShown(hint, true, hintListener);
                                    } else {
                                        Log.mainLog.warn("Trying to show a lightbox without a url, that can't work. Id: %s", hint.id);
                                    }
                                }
                            } else {
                                Log.mainLog.warn("Trying to show hint with unrecognized type: %s", hint.type);
                            }
                        }
                        // Returns after the first hint that passed its checks. Later hints in the
                        // list are never tried, even when this one could not claim the slot.
                        return;
                    }
                }
            }
        }
    }

    // A non-null list passes as soon as one of its conditions (with its nested conditions) is met
    final boolean conditionsMet(List<ConfigHints$Condition> conditions) {
        // A null list counts as met. A non-null but empty list falls through the loop and returns
        // false.
        if (conditions != null) {
            for (ConfigHints$Condition condition : conditions) {
                boolean conditionMet = false;
                // A condition missing its type, action or comparison is logged and treated as
                // unmet.
                if (condition.type != null && condition.action != null && condition.comparison != null) {
                    String action = condition.action;
                    String type = condition.type;

                    FlipboardManager flipboardManager = FlipboardManager.instance;
                    // Every value is compared as a float, and booleans map to 1 or 0. A type other
                    // than "count" or "timeInterval" leaves the value at 0.
                    float actualValue = 0;
                    if (action != null && type != null) {
                        if (type.equals("count")) {
                            if (action.equals("currentVersionLaunches")) {
                                actualValue = FlipboardApplication.getCurrentVersionLaunchCount();
                            } else if (action.equals("hasFlipboardAccount")) {
                                actualValue = flipboardManager.user.isFlipboardAccountMissing() ? 0 : 1;
                            } else if (action.equals("numberOfTiles")) {
                                // Counts only sections not hidden from tiles.
                                User user = flipboardManager.user;
                                List<Section> sections = new ArrayList<>();
                                for (Section section : user.sections) {
                                    if (!section.isHiddenFromTiles()) {
                                        sections.add(section);
                                    }
                                }
                                actualValue = sections.size();
                            } else if (action.equals("canCompose")) {
                                boolean canCompose = false;
                                // The value is 1 as soon as any of the user's accounts belongs to
                                // a service whose config allows composing.
                                for (Account account : FlipboardManager.instance.user.accounts.values()) {
                                    if (flipboardManager.getConfigService(String.valueOf(account.getService())).canCompose) {
                                        canCompose = true;
                                        break;
                                    }
                                }
                                actualValue = canCompose ? 1 : 0;
                            } else if (action.equals("currentSectionIsPrivate")) {
                                Section current = flipboardManager.getCurrentSection();
                                actualValue = current != null && current.tocSection._private ? 1 : 0;
                            } else if (action.equals("currentSectionIsPartner")) {
                                Section current = flipboardManager.getCurrentSection();
                                actualValue = current != null && current.tocSection.partnerId != null ? 1 : 0;
                            } else if (action.startsWith("currentSection=")) {
                                // 15 is the length of "currentSection=", so "currentSection=abc"
                                // compares the current section's remoteid with "abc".
                                String sectionId = action.substring(15);
                                Section current = flipboardManager.getCurrentSection();
                                actualValue = current != null && current.tocSection.remoteid.equals(sectionId) ? 1 : 0;
                            } else if (action.startsWith("currentSectionHasPrefix:")) {
                                // 24 is the length of "currentSectionHasPrefix:", and the
                                // remainder is matched as a remoteid prefix.
                                String prefix = action.substring(24);
                                Section current = flipboardManager.getCurrentSection();
                                actualValue = current != null && current.tocSection.remoteid.startsWith(prefix) ? 1 : 0;
                            } else if (action.equals("appHasBeenUpdated")) {
                                // The value is 1 when total launches differ from launches of the
                                // current version, meaning some launches happened on another
                                // version.
                                actualValue = FlipboardApplication.getLaunchCount() != FlipboardApplication.getCurrentVersionLaunchCount() ? 1 : 0;
                            } else if (action.equals("isPopoverShown")) {
                                actualValue = flipboardManager.popoverShowing ? 1 : 0;
                            } else if (action.equals("uuid")) {
                                // Integer.parseInt throws NumberFormatException if the uid is not
                                // a decimal integer.
                                actualValue = Integer.parseInt(FlipboardManager.instance.user.uid);
                            } else if (action.equals("uiid")) {
                                actualValue = flipboardManager.uiid;
                            } else if (action.equals("appVariantIsChina")) {
                                actualValue = FlipboardManager.isChinaBuild ? 1 : 0;
                            } else if (action.equals("numberOfMagazines")) {
                                User user = FlipboardManager.instance.user;
                                if (user != null) {
                                    List<Magazine> magazines = user.getMagazines();
                                    if (magazines == null) {
                                        actualValue = 0;
                                    } else {
                                        actualValue = magazines.size();
                                    }
                                }
                            } else {
                                // Any other action reads the counter that logHintAction keeps.
                                // Because recordHintShown logs "hint-<id>", a condition with
                                // action "hint-<id>", comparison "<" and value 1 passes only until
                                // that hint has been shown once.
                                actualValue = usagePrefs.getInt(action + "__count_", 0);
                            }
                        } else if (type.equals("timeInterval")) {
                            if (action.equals("timeSinceFirstLaunch")) {
                                // Seconds since the first launch.
                                actualValue = (System.currentTimeMillis() - FlipboardApplication.getFirstLaunchTime()) / 1000;
                            } else {
                                // Seconds since the action was last logged. An action never logged
                                // reads timestamp 0, so the value becomes seconds since the epoch
                                // and passes most ">" tests.
                                actualValue = (System.currentTimeMillis() - usagePrefs.getLong(action + "__updated_", 0)) / 1000;
                            }
                        }
                    }

                    float expectedValue = condition.value;

                    // An unknown comparison string leaves the condition unmet.
                    if (condition.comparison.equals("<")) {
                        conditionMet = actualValue < expectedValue;
                    } else if (condition.comparison.equals(">")) {
                        conditionMet = actualValue > expectedValue;
                    } else if (condition.comparison.equals("<=")) {
                        conditionMet = actualValue <= expectedValue;
                    } else if (condition.comparison.equals(">=")) {
                        conditionMet = actualValue >= expectedValue;
                    } else if (condition.comparison.equals("==") || condition.comparison.equals("=")) {
                        conditionMet = actualValue == expectedValue;
                    } else if (condition.comparison.equals("!=")) {
                        conditionMet = actualValue != expectedValue;
                    } else {
                        conditionMet = false;
                    }

                    // Nested conditions must also pass, so a parent and its children combine as an
                    // AND, while siblings combine as an OR.
                    if (conditionMet) {
                        conditionMet = conditionsMet(condition.conditions);
                    }
                } else {
                    log.warn("bad EVAL: %s", condition);
                }
                if (conditionMet) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Always frees the pending slot. Only didShow true updates the caps, the usage counter, the
     * usage event and the listeners.
     */
    public final void recordHintShown(ConfigHints$Hint hint, boolean didShow, HintManager$HintListener hintListener) {
        synchronized (this) {
            hintPending = false;
        }

        if (didShow) {
            sessionHintCount++;
            lastHintShownTime = System.currentTimeMillis();
            // Bumps the "hint-<id>" counter and timestamp that conditions can test.
            logHintAction("hint-" + hint.id);
            UsageEvent.create(UsageEvent.EventAction.hint, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.type, hint.id)
                    .submit();
            // The per-call listener is told first, then every registered listener.
            if (hintListener != null) {
                hintListener.onHintShown(hint.id);
            }
            List<HintManager$HintListener> listeners;
            synchronized (hintListeners) {
                // Iterating a copy lets callbacks add listeners without a
                // ConcurrentModificationException and without holding the lock.
                listeners = new ArrayList<>(hintListeners);
            }
            for (HintManager$HintListener listener : listeners) {
                listener.onHintShown(hint.id);
            }
        }
    }

    public final void logHintAction(String key) {
        // The counter update runs off the calling thread, so a condition evaluated right after may
        // still see the old count.
        FlipboardManager.instance.runInBackground("UsageManager:logAction", new LogActionRunnable(this, key));
    }

    /**
     * Removes every usage counter and timestamp and returns how many keys were removed.
     * Afterwards, count conditions read 0 and time intervals measure from the epoch.
     */
    public final int clearCachedKeys() {
        Set<String> keys = usagePrefs.getAll().keySet();
        SharedPreferences.Editor edit = usagePrefs.edit();
        // The keys come from a getAll snapshot, and the editor's removals only take effect at
        // apply().
        for (String key : keys) {
            edit.remove(key);
            log.warn("removed cached key: %s", key);
        }
        edit.apply();
        return keys.size();
    }

    // We only show the swipe hint up to 2 times
    public final void showSwipeUpHint(Activity activity, String remoteId) {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // Number of times the swipe hint has been shown; once it reaches 2 the hint never shows
        // again.
        int triesBeforeNextTime = flipboardManager.sharedPreferences.getInt("swipe_up_section_detail_count", 0);
        if (activity == null || triesBeforeNextTime >= 2) {
            return;
        }

        swipeUpHintLayout = (SwipeUpHintLayout) View.inflate(activity, R.layout.swipe_up_hint_layout, null);
        swipeUpHintLayout.setOnStopListener(new SwipeUpHintStopListener(this));
        activity.addContentView(swipeUpHintLayout, new ViewGroup.LayoutParams(-1, -1));
        // The new count is saved as soon as the overlay is added and sent as view_count, so the
        // first display reports 1.
        int nextAttempt = triesBeforeNextTime + 1;
        flipboardManager.sharedPreferences.edit()
                .putInt("swipe_up_section_detail_count", nextAttempt)
                .apply();
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.view_count, nextAttempt)
                .set(UsageEvent.CommonEventData.type, "swipe_hint")
                .set(UsageEvent.CommonEventData.section_id, remoteId)
                .submit();
    }

    /**
     * Bridges the alert dialog's callbacks back to the manager for one hint and its anchor view.
     */
    static class HintDialogListener extends FLDialogAdapter {
        final HintManager manager;
        final ConfigHints$Hint hint;
        final View view;
        final HintManager$HintListener listener;

        HintDialogListener(HintManager manager, ConfigHints$Hint hint, View view, HintManager$HintListener listener) {
            this.manager = manager;
            this.hint = hint;
            this.view = view;
            this.listener = listener;
        }

        @Override
        public final void onPositiveClicked(DialogFragment fragment) {
            super.onPositiveClicked(fragment);
            Bundle extras = new Bundle();
            extras.putString("source", "hintDialog");
            // Gives the app's URL handler the first try with source "hintDialog". Only when that
            // handler declines does it fall back to a plain ACTION_VIEW intent.
            if (hint.url != null && !FlipboardUrlHandler.handleUrl(view.getContext(), Uri.parse(hint.url), extras, null)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(hint.url));
                view.getContext().startActivity(intent);
            }
        }

        @Override
        public final void onDialogDismissed(DialogFragment fragment) {
            super.onDialogDismissed(fragment);
            // Dismissal counts as shown whichever button closed the dialog, and it is what frees
            // the pending slot for alert hints.
            manager.recordHintShown(hint, true, listener);
        }
    }

    static class LogActionRunnable implements Runnable {
        final HintManager manager;
        final String actionKey;

        LogActionRunnable(HintManager manager, String actionKey) {
            this.manager = manager;
            this.actionKey = actionKey;
        }

        @Override
        public void run() {
            // The key formats here must match the ones conditionsMet reads.
            String keyCount = actionKey + "__count_";
            String keyUpdate = actionKey + "__updated_";
            int count = manager.usagePrefs.getInt(keyCount, 0);
            manager.usagePrefs.edit()
                    .putInt(keyCount, count + 1)
                    .putLong(keyUpdate, System.currentTimeMillis())
                    .apply();
        }
    }

    static class SwipeUpHintStopListener implements SwipeUpHintLayout$OnStopListener {
        final HintManager manager;

        SwipeUpHintStopListener(HintManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onStop() {
            // Drops the reference once the overlay stops, so the manager does not keep the
            // finished layout.
            manager.swipeUpHintLayout = null;
        }
    }
}
