/*
 * Decides whether a new user belongs to bundled home-feed onboarding (experiment 76), tracks a
 * pending first launch in the preference in_home_feed_first_launch, and adds default sections for
 * the user's locale. Membership is recomputed on every call, and isFirstLaunchPending and
 * shouldShowHomeFeedPrompt both build on it. setFirstLaunch marks a first launch as pending;
 * markFirstLaunchDone clears it and unregisters the comeback-notification observer.
 */
package flipboard.abtest.testcase;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.model.DefaultSectionInfo;
import flipboard.notifications.ComebackNotificationManager;
import flipboard.service.Flap$DefaultSectionsRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

public class BundledHomeFeedOnboarding {
    /**
     * Not cached: the bucket is recomputed from the udid each time. Devices that fail the
     * requirements, or are not phones, are never in the group.
     */
    public static boolean isInBundledHomeFeedGroup() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        BundledHomeFeedOnboarding$TestGroup testGroup = null;

        if (AndroidUtil.meetsDeviceRequirements(flipboardManager.appContext) && FlipboardApplication.instance.isPhone()) {
            String identifier = flipboardManager.udid;
            for (BundledHomeFeedOnboarding$TestGroup aTestGroup : BundledHomeFeedOnboarding$TestGroup.values()) {
                // The first group whose bounds hold the bucket wins; if none matches, the result
                // is false.
                if (PseudoRandom.isInGroup(76, identifier, 100, aTestGroup.lowerBound, aTestGroup.upperBound)) {
                    testGroup = aTestGroup;
                    break;
                }
            }
        }

        // Membership is not recorded as a client experiment here.
        return testGroup != null && testGroup.takeNewUserIntoHomeFeed;
    }

    public static void markFirstLaunchDone () {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("in_home_feed_first_launch", false).apply();
        ComebackNotificationManager.unregisterObserver();
    }

    public static void setFirstLaunch (Boolean bool) {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean("in_home_feed_first_launch", bool).apply();
    }

    public static boolean isFirstLaunchPending() {
        // The stored flag counts only while the device is also in the group.
        return isInBundledHomeFeedGroup() && FlipboardManager.instance.sharedPreferences.getBoolean("in_home_feed_first_launch", false);
    }

    public static boolean shouldShowHomeFeedPrompt () {
        // True only for a logged-out user who is in the group and has no first launch pending.
        return !FlipboardManager.instance.isLoggedIn() && isInBundledHomeFeedGroup() && !isFirstLaunchPending();
    }

    public static void addDefaultSections() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        (new Flap$DefaultSectionsRequest(flipboardManager)).submit(new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object s) {
                Map<String, ArrayList<DefaultSectionInfo>> result = (Map<String, ArrayList<DefaultSectionInfo>>) s;
                String localeString = Locale.getDefault().toString();
                String languageString = Locale.getDefault().getLanguage();
                // Prefer the full locale, then the language, then English
                String finalLocaleKey = result.containsKey(localeString) ? localeString : (result.containsKey(languageString) ? languageString : "en");

                ArrayList<DefaultSectionInfo> defaultSectionInfos = result.get(finalLocaleKey);

                for (int i = 0; i < defaultSectionInfos.size(); i++) {
                    DefaultSectionInfo defaultSectionInfo = defaultSectionInfos.get(i);
                    Section section = new Section(defaultSectionInfo.remoteid, defaultSectionInfo.title, "flipboard", defaultSectionInfo.imageURL, false);
                    // True only for the final entry, e.g. the third of three.
                    boolean isLastSection = i == defaultSectionInfos.size() - 1;
                    FlipboardManager.instance.user.addSection(section, true, isLastSection, "default_toc");
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                // A failure only logs a usage event; no sections are added and the request is not
                // retried.
                FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "bundled_homefeed_onboarding_default_sections_not_added");
            }
        });
    }
}
