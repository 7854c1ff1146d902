/*
 * Assigns the device, once per process, to a dialog test group for experiment 102, and only when
 * it is in the bundled home-feed group. It also exposes first-launch and topic-picker-flow state
 * kept in preferences.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class BundledHomeFeedDialogExperiment {
    /**
     * Stays null until the device is assigned; for devices outside the bundled group it remains
     * null, so the check runs again on each call.
     */
    private static BundledHomeFeedDialogExperiment$TestGroup assignedGroup = null;

    public static BundledHomeFeedDialogExperiment$TestGroup getTestGroup() {
        if (assignedGroup == null) {
            FlipboardManager flipboardManager = FlipboardManager.instance;

            if (BundledHomeFeedOnboarding.isInBundledHomeFeedGroup()) {
                String deviceUid = flipboardManager.udid;

                for (BundledHomeFeedDialogExperiment$TestGroup testGroup : BundledHomeFeedDialogExperiment$TestGroup.values()) {
                    // The device udid is bucketed into 100 slots; the first group whose bounds
                    // hold the bucket wins and is recorded.
                    if (PseudoRandom.isInGroup(102, deviceUid, 100, testGroup.lowerBound, testGroup.upperBound)) {
                        assignedGroup = testGroup;
                        Experiments.recordClientExperiment(102, testGroup.groupId);
                        break;
                    }
                }
                if (assignedGroup == null) {
                    // The CONTROL fallback is not recorded as a client experiment.
                    assignedGroup = BundledHomeFeedDialogExperiment$TestGroup.CONTROL;
                }
            }
        }
        return assignedGroup;
    }

    public static boolean isHomeFeedFirstLaunch() {
        return BundledHomeFeedOnboarding.isFirstLaunchPending();
    }

    public static boolean isInTopicPickerFlow() {
        return FlipboardManager.instance.sharedPreferences.getBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", false);
    }

    public static void setInTopicPickerFlow (Boolean bool) {
        // The Boolean is unboxed, so null must not be passed.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("PREF_KEY_IS_IN_TOPIC_PICKER_FLOW", bool).apply();
    }
}
