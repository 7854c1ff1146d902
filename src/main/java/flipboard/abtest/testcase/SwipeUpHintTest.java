/*
 * Decides whether to show the swipe-up hint through experiment 160. The user id is bucketed only
 * for English-language locales with a valid uid, and the matched group is recorded.
 */
package flipboard.abtest.testcase;

import java.util.Locale;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

public class SwipeUpHintTest {

    public static boolean shouldShowSwipeUpHint() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        SwipeUpHintTest$TestGroup testGroup = null;
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()) && flipboardManager.user.hasValidUid()) { // only run test for locale == english
            String uid = flipboardManager.user.uid;
            for (SwipeUpHintTest$TestGroup aTestGroup : SwipeUpHintTest$TestGroup.values()) {
                if (PseudoRandom.isInGroup(160, uid, 100, aTestGroup.lowerBound, aTestGroup.upperBound)) {
                    Experiments.recordClientExperiment(160, aTestGroup.groupId);
                    testGroup = aTestGroup;
                    break;
                }
            }
        }

        // Unlike the topic picker test, an ineligible user or one with no matching group gets
        // false.
        if (testGroup != null && testGroup.showSwipeUpHint) {
            return true;
        } else {
            return false;
        }
    }
}
