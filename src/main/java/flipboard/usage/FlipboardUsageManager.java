/*
 * Singleton UsageManager for the app: it fills event metadata from FlipboardManager,
 * NetworkManager and the telephony service and uses the JSON wrapper both to write events and to
 * parse the cache file. As a NetworkManager observer it resends cached batches whenever the
 * network becomes usable. It keeps a session id built from the date and a persisted launch
 * counter; the id is set at construction and refreshed by a daily timer. Static helpers decide
 * whether this device samples performance events and submit such events with the rate in effect
 * attached.
 */
package flipboard.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static android.telephony.TelephonyManager.*;

public class FlipboardUsageManager extends UsageManager implements Observer {
    private static FlipboardUsageManager instance;
    private String sessionId;

    /**
     * Lazy and synchronized, because construction starts a timer and registers an observer, and
     * that must happen only once.
     */
    public static synchronized FlipboardUsageManager getInstance() {
        if (instance == null) {
            instance = new FlipboardUsageManager(FlipboardApplication.instance);
        }
        return instance;
    }

    private FlipboardUsageManager(Context context) {
        super(context, NetworkManager.instance.httpClient);

        // refresh the session id once a day, starting around midnight
        Calendar calendar = Calendar.getInstance();
        // Milliseconds elapsed today, rounded down to the minute, plus one extra minute; seconds
        // are ignored.
        long hourMillis = calendar.get(Calendar.HOUR_OF_DAY) * 3600000;
        long startOfHourMillis = hourMillis + calendar.get(Calendar.MINUTE) * 60000 + 60000L;
        long dayMillis = 86400000;
        // E.g. at 22:30 the sum is 79,200,000 + 1,800,000 + 60,000 = 81,060,000, so the delay is
        // 5,340,000 ms, or 89 minutes. At 23:59 the sum equals dayMillis and the task runs at
        // once.
        long initialDelayMillis = dayMillis - startOfHourMillis;
        // Runs on its own timer thread named "usage" and repeats every dayMillis after the first
        // run.
        new Timer("usage").schedule(new TimerTask() {
            @Override
            public void run() {
                refreshSessionId();
            }
        }, initialDelayMillis, dayMillis);

        // Called here as well, so the session id is set before any event is built; each
        // construction also counts as a launch.
        refreshSessionId();

        NetworkManager.instance.addObserver(this);
    }

    @Override
    public final void update(Object observable, Object data, Object arg) {
        // Assumes the notifier is NetworkManager; any usable-network notification flushes the
        // cache.
        if (((NetworkManager) observable).canUseNetwork()) {
            networkBecameAvailable();
        }
    }

    private static float getPerformanceSampleRate() {
        float sampleRate;
        // Beta builds sample every event; otherwise the configured rate is clamped to the range 0
        // to 1.
        if (FlipboardManager.instance.beta || "store".equals("play-beta")) {
            sampleRate = 1.0f;
        } else {
            sampleRate = JavaUtil.clamp(FlipboardManager.instance.getConfigSetting().PerformanceUsageSample, 0.0f, 1.0f);
        }
        return sampleRate;
    }

    public static boolean shouldSamplePerformance() {
        boolean send = false;
        float performanceSampleRate = getPerformanceSampleRate();
        // The rate is scaled to 1000 buckets and truncated; e.g. 0.05 gives 50 buckets. Exact
        // rates of 0 and 1 skip the lookup, and any other rate asks PseudoRandom with the device
        // udid, 1000 buckets and salt 1.
        int buckets = (int) (1000 * performanceSampleRate);
        if (performanceSampleRate == 0) {
            send = false;
        } else if (performanceSampleRate == 1) {
            send = true;
        } else {
            String udid = FlipboardManager.instance.udid;
            int salt = 1;
            send = PseudoRandom.isSelected(0, udid, 1000, salt, buckets);
        }
        return send;
    }

    /**
     * Each event records a count of 1 and the rate read at submission time; nothing is created
     * when this device is not sampled.
     */
    public static void submitTimedPerformance(UsageEvent.EventAction action, String performanceAction, long duration) {
        if (shouldSamplePerformance()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, performanceAction)
                    .set(UsageEvent.CommonEventData.time_spent, duration)
                    .set("sample_rate", getPerformanceSampleRate())
                    .set("count", 1)
                    .submit();
        }
    }

    /**
     * The same as submitTimedPerformance but without a duration.
     */
    public static void submitPerformance(UsageEvent.EventAction action, String performanceAction) {
        if (shouldSamplePerformance()) {
            UsageEvent.create(action, UsageEvent.EventCategory.performance)
                    .set(UsageEvent.CommonEventData.type, performanceAction)
                    .set("count", 1)
                    .set("sample_rate", getPerformanceSampleRate())
                    .submit();
        }
    }

    /**
     * Each call, including each daily timer run, increments both persisted launch counters. The id
     * is the two-digit year, the three-digit day of year and the launch count mod 100; e.g. 7, 45
     * and 137 give "07-045-37".
     */
    public final void refreshSessionId() {
        SharedPreferences prefs = FlipboardManager.instance.prefs;
        Calendar calendar = Calendar.getInstance();

        int launchCount = prefs.getInt("launchCount", 0);
        int currentVersionLaunchCount = prefs.getInt("currentVersionLaunchCount", 0);
        launchCount += 1;
        currentVersionLaunchCount += 1;
        // apply commits to memory at once and writes to disk in the background.
        prefs.edit().putInt("launchCount", launchCount)
                .putInt("currentVersionLaunchCount", currentVersionLaunchCount)
                .apply();
        sessionId = Format.format(
                "%02d-%03d-%02d",
                calendar.get(Calendar.YEAR) % 100,
                calendar.get(Calendar.DAY_OF_YEAR),
                launchCount % 100
        );
    }

    @Override
    public String serialize(Object event) {
        return JsonSerializationWrapper.toJson(event);
    }

    @Override
    public void serialize(Object event, OutputStream output) {
        JsonSerializationWrapper.writeJson(event, output);
    }

    @Override
    public List<UsageEvent> readValues(InputStream inputStream) {
        LinkedList<UsageEvent> events = new LinkedList<>();
        JsonIterator it = JsonSerializationWrapper.iterate(inputStream, UsageEvent.class);
        while (it.hasNext()) {
            UsageEvent event = (UsageEvent) it.next();
            if (event != null) {
                events.add(event);
            }
        }
        it.close();
        return events;
    }

    @Override
    public UsageEvent.ProductType getProductType() {
        return UsageEvent.ProductType.android;
    }

    @Override
    public String getUDID() {
        return FlipboardManager.instance.udid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int getUserId() {
        User user = FlipboardManager.instance.user;
        // With no user the id is 0; otherwise the uid string is parsed as an int.
        return user != null ? Integer.parseInt(user.uid) : 0;
    }

    @Override
    public String getAppMode() {
        return FlipboardManager.instance.appMode;
    }

    @Override
    public String getActivatedVersion() {
        return FlipboardManager.instance.getActivatedVersion();
    }

    @Override
    public String getRunningExperiments() {
        return Experiments.getExperimentsSummary();
    }

    @Override
    public boolean isChina() {
        return FlipboardManager.isChinaBuild;
    }

    @Override
    public String getContentGuideEdition() {
        // Returns an empty string rather than null when no content guide edition is set.
        return (FlipboardManager.instance.currentContentGuideEdition != null) ? FlipboardManager.instance.currentContentGuideEdition.locale : "";
    }

    @Override
    public String getUsageUrl() {
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        // Beta builds post to the beta usage host.
        return FlipboardManager.instance.beta ? config.BetaUsageV2Host : config.UsageV2Host;
    }

    @Override
    public String getNetworkOperatorName() {
        TelephonyManager telephonyManager = (TelephonyManager) FlipboardApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    @Override
    public String getNetwork() {
        if (!NetworkManager.instance.isNetworkAvailable()) {
            return "none";
        }
        if (NetworkManager.instance.isConnectedWifi()) {
            return "wifi";
        }
        if (NetworkManager.instance.telephonyManager != null) {
            switch (NetworkManager.instance.telephonyManager.getNetworkType()) {
                case NETWORK_TYPE_1xRTT: return "1xRTT";
                case NETWORK_TYPE_CDMA: return "cdma";
                case NETWORK_TYPE_EDGE: return "edge";
                case NETWORK_TYPE_EVDO_0: return "evdo_0";
                case NETWORK_TYPE_EVDO_A: return "evdo_a";
                case NETWORK_TYPE_GPRS: return "gprs";
                case NETWORK_TYPE_HSDPA: return "hsdpa";
                case NETWORK_TYPE_HSPA: return "hspa";
                case NETWORK_TYPE_HSUPA: return "hudpa";
                case NETWORK_TYPE_UMTS: return "umts";
                case NETWORK_TYPE_EHRPD: return "ehrpd";
                case NETWORK_TYPE_EVDO_B: return "evdo_b";
                case NETWORK_TYPE_HSPAP: return "hspap";
                case NETWORK_TYPE_IDEN: return "iden";
                case NETWORK_TYPE_LTE: return "lte";
                // Unknown
                case NETWORK_TYPE_UNKNOWN:
                default: return "unknown";
            }
        }
        return "unknown";
    }

}
