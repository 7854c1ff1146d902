/*
 * Keeps A/B experiment assignments and applies them to static flags across the app. Client-side
 * assignments build up as comma-joined "id_group" tags under the preference key
 * experiments_from_client. Server assignments are saved as JSON under experiments_from_server.
 * Both storing and loading run them through applyServerExperiments, which sets flags on other
 * classes for recognized client-tested ids and lists the remaining entries as active server
 * experiments. getExperimentsSummary joins all three sources, and getPageLimit reads the page mode
 * that test 112 sets.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.ItemActionBar;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.toolbox.Format;

public class Experiments {
    /**
     * Holds the last non-empty comma-joined list of server-side (non-client) experiments; an apply
     * with no such entries leaves the previous list in place.
     */
    private static String activeServerExperiments;
    /**
     * Holds the recognized client tests from the most recent apply; it is replaced at the start of
     * each apply.
     */
    private static StringBuilder clientTestAssignments = new StringBuilder();
    public static boolean useStandardItemActions = true;
    public static boolean showAltFeature = false;
    public static int themeResId = R.color.theme_accent;

    /**
     * Set only by test "112" and read by getPageLimit.
     */
    private static boolean smallPageMode = false;


    /**
     * Record an experiment that is controlled on the client.
     */
    public static void recordClientExperiment(Object experimentId, Object experimentGroup) {
        // For example, id 102 and group "2" produce the tag "102_2".
        String tag = Format.format("%s_%s", experimentId, experimentGroup);
        String previousClientExperiment =
                FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);

        if (previousClientExperiment == null || previousClientExperiment.length() == 0) {
            previousClientExperiment = tag;
        } else if (!previousClientExperiment.contains(tag)) {
            previousClientExperiment = Format.format("%s,%s", previousClientExperiment, tag);
        }
        // apply() writes asynchronously; getExperimentsSummary reads this value back.
        FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_client", previousClientExperiment).apply();
    }

    /**
     * Store server experiments and configure experiments on the client.
     */
    public static void storeServerExperiments(FLObject experiments) {
        // A null payload leaves both the stored JSON and the current flags untouched.
        if (experiments != null) {
            FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_server", JsonSerializationWrapper.toJson(experiments))
                .apply();
            applyServerExperiments(experiments);
        }
    }

    /**
     * Load active server experiments from preferences and configure experiments on the client.
     */
    public static void loadServerExperiments(SharedPreferences preferences) {
        String experimentsFromServer = preferences.getString("experiments_from_server", null);
        if (experimentsFromServer != null) {
            // Restores the flags from the last stored server JSON without a network call; if
            // nothing was stored, nothing changes.
            applyServerExperiments(JsonSerializationWrapper.fromJson(experimentsFromServer, FLObject.class));
        }
    }

    /**
     * Get a comma separated description of all the experiments currently active.
     */
    public static String getExperimentsSummary() {
        // Parts go in this order: client preference tags, server list, client test assignments,
        // with commas only between non-empty parts, e.g. "67_1", "5_2" and "78_2" give
        // "67_1,5_2,78_2".
        StringBuilder sb = new StringBuilder();
        String s = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);
        if (s != null && s.length() > 0) {
            sb.append(s);
        }
        if (activeServerExperiments != null) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(activeServerExperiments);
        }
        if (clientTestAssignments != null && clientTestAssignments.length() > 0) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append(clientTestAssignments);
        }
        return sb.toString();
    }

    /**
     * Synchronized on the class because it rewrites shared static state. Each key maps to an
     * object that is read for client_test and group.
     */
    private static synchronized void applyServerExperiments(FLObject experiments) {
        StringBuilder exps = new StringBuilder();
        // Reset before the loop so that the recorded assignments reflect only this payload.
        clientTestAssignments = new StringBuilder();
        for (String testId : experiments.keySet()) {
            FLObject group = experiments.getObject(testId);
            boolean clientTest = group.getBoolean("client_test", false);
            // A missing group becomes "", which falls to the default or no-match branches below.
            String groupId = group.getString("group", "");
            if (clientTest) {
                // found decides whether this test is listed in clientTestAssignments; unrecognized
                // ids and ineligible 148 cases set it false.
                boolean found = true;
                switch (testId) {
                    case "78":
                        if ("2".equals(groupId)) {
                            HintManager.experiment78Enabled = true;
                        } else {
                            HintManager.experiment78Enabled = false;
                        }
                        break;
                    case "148":
                        // Ineligible users and tablets get the feature off, and the assignment is
                        // not recorded.
                        if (!FlipboardManager.instance.isExperiment148Eligible() || FlipboardApplication.instance.isTabletMode) {
                            DiscoveryFragment.experiment148Enabled = false;
                            found = false;
                        } else {
                            switch (groupId) {
                                case "1":
                                case "2":
                                    DiscoveryFragment.experiment148Enabled = false;
                                    break;
                                case "3":
                                // Group "3" and any other value, including "", turn the feature
                                // on.
                                default:
                                    DiscoveryFragment.experiment148Enabled = true;
                                    break;
                            }
                        }
                        break;
                    case "85":
                        FlipboardManager.instance.experiment85Enabled = "2".equals(groupId);
                        break;
                    case "108":
                        switch (groupId) {
                            case "1":
                            case "4":
                                HintManager.teaserTestMode = 0;
                                break;
                            case "3":
                                HintManager.teaserTestMode = 2;
                                break;
                            // Group "2", an unknown value or "" all select mode 1.
                            case "2":
                            default:
                                HintManager.teaserTestMode = 1;
                                break;
                        }
                        break;
                    case "156":
                        // Groups other than 1, 3, 4 and 5 leave these fields as they were.
                        if (groupId.equals("1") || groupId.equals("3")) {
                            Experiments.useStandardItemActions = false;
                        } else if (groupId.equals("4")) {
                            Experiments.useStandardItemActions = false;
                            ItemActionBar.defaultBackgroundRes = R.drawable.item_action_bar_background_alt;
                        } else if (groupId.equals("5")) {
                            Experiments.useStandardItemActions = true;
                            Experiments.themeResId = R.color.liked_red;
                        }
                        break;
                    case "133":
                        // This only ever sets the flag to true; other groups keep the current
                        // value.
                        if ("3".equals(groupId)) {
                            Experiments.showAltFeature = true;
                        }
                        break;
                    case "112":
                        SharedPreferences.Editor editor = FlipboardManager.instance.sharedPreferences.edit();
                        // Groups outside 1 to 6 leave smallPageMode unchanged.
                        switch (groupId) {
                            case "1":
                            case "2":
                            case "6":
                                Experiments.smallPageMode = false;
                                break;
                            case "3":
                            case "4":
                            case "5":
                                Experiments.smallPageMode = true;
                                break;
                        }
                        editor.apply();
                        break;
                    default:
                        found = false;
                        break;
                }
                // Recognized tests are appended as "id_group", e.g. "78_2", with commas between
                // entries.
                if (found) {
                    if (clientTestAssignments.length() != 0) {
                        clientTestAssignments.append(',');
                    }
                    clientTestAssignments.append(testId);
                    clientTestAssignments.append('_');
                    clientTestAssignments.append(groupId);
                }
            } else {
                // Non-client entries are listed the same way, e.g. "5_2,9_1".
                if (exps.length() != 0) {
                    exps.append(",");
                }
                exps.append(testId);
                exps.append("_");
                exps.append(groupId);
            }
        }

        // If this payload has no server-side entries, the previous activeServerExperiments
        // remains.
        if (exps.length() > 0) {
            activeServerExperiments = exps.toString();
        }
    }

    public static int getPageLimit() {
        // Test 112 groups 3 to 5 give 250; every other case gives 300.
        return smallPageMode ? 250 : 300;
    }
}
