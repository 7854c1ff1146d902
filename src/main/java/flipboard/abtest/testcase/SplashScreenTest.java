/*
 * Decides whether to show the topic picker by bucketing the user id for experiment 67 and
 * recording the matched group; users without a valid uid, or who match no group, see the picker.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class SplashScreenTest {

    public static boolean shouldShowTopicPicker() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        SplashScreenTest$TestGroup testGroup = null;
        if (flipboardManager.user.hasValidUid()) {
            String uid = flipboardManager.user.uid;
            for (SplashScreenTest$TestGroup aTestGroup : SplashScreenTest$TestGroup.values()) {
                if (PseudoRandom.isInGroup(67, uid, 100, aTestGroup.lowerBound,
                    aTestGroup.upperBound)) {

                    Experiments.recordClientExperiment(67, aTestGroup.groupId);
                    testGroup = aTestGroup;
                    break;
                }
            }
        }

        // A null group (no valid uid or no match) defaults to showing the picker.
        return testGroup == null || testGroup.showTopicPicker;
    }
}
