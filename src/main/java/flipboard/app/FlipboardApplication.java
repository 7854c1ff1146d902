/*
 * Sets up process-wide state when the app process starts and exposes it through a singleton that
 * the rest of the app reads from static and instance methods. onCreate runs under initLock and
 * works in a fixed order: it applies preferences to logging and locale, picks tablet or phone
 * mode, migrates legacy preference keys, creates the FlipboardManager, and probes the hardware to
 * set performanceOk. It then loads the section layout templates that fit the screen and wires the
 * JavaScript bridge serializer. Threads that start early can block in waitForInitialization until
 * that block finishes. Memory-trim callbacks are passed to registered observers as integer levels.
 */
package flipboard.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StatFs;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.flipboard.goldengate.JavaScriptBridge;
import com.flipboard.goldengate.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.squareup.leakcanary.LeakCanary;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FLPreferenceFragment;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observable;
import flipboard.toolbox.Observable$Proxy;
import flipboard.toolbox.Observer;
import flipboard.toolbox.helpers.StethoHelper;
import flipboard.util.FixSamsungCrashFactory;
import flipboard.util.Log;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlipboardApplication extends Application {

    /**
     * Static switch for verbose logging; nothing in this class reads or writes it after it is set
     * here.
     */
    public static  boolean debugLogging = false;

    /**
     * The singleton, set by the constructor; the constructor throws if a second instance is ever
     * created in the same process.
     */
    public static FlipboardApplication instance;

    /**
     * Held for the whole of onCreate, and waited on by waitForInitialization, so waiters can only
     * resume after onCreate's synchronized block exits.
     */
    public static final Object initLock = new Object();
    /**
     * Build timestamp string, cached in preferences under the build number; isAfterBuildDate
     * parses it and getUserAgent appends it.
     */
    public String buildDate;

    // lazy loaded by getUserAgent()
    public String userAgent;
    /**
     * Raw pixel size of the display, captured once in onCreate; these fields are not refreshed on
     * rotation.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * True in tablet layout. Set by updateModeFromPrefs, or forced on for the density-patched
     * device model; applyRtlLocale and the orientation checks depend on it.
     */
    public boolean isTabletMode;
    /** Whether the root screen opens at its second page after a login. */
    public boolean openAtPageOne;
    private final boolean disabledFlag;
    /**
     * Every template parsed from the bundled layout asset; each landscape area is flagged as such
     * during loading.
     */
    public List<SectionPageTemplate> sectionLayouts;
    /**
     * Subset of sectionLayouts whose dp bounds strictly contain this screen's portrait size;
     * findTemplate searches only this list.
     */
    public List<SectionPageTemplate> matchingTemplates;
    public FixSamsungCrashFactory samsungCrashFactory;
    /**
     * Starts true; onCreate clears it for a slow CPU, a small screen bucket or a heap under 32
     * MiB.
     */
    public boolean performanceOk;
    public final Locale defaultLocale;
    private FlipboardManager flipboardManager;
    /**
     * Negative value means the total has not been read yet; getTotalMemory fills it on the first
     * call.
     */
    private long totalMemory = -1;
    /**
     * Zero means the diagonal has not been computed yet; getScreenDiagonal fills it on the first
     * call.
     */
    private float screenDiagonal;
    /**
     * Carries memory-pressure levels from onLowMemory and onTrimMemory to observers added through
     * addObserver.
     */
    private Observable<FlipboardApplication, Integer, Object> observable;
    /**
     * Zero means the build time has not been parsed yet; isAfterBuildDate parses it on the first
     * call and caches it.
     */
    private long buildTimeMillis;

    static {
        // Both debug toggles are off before any instance exists, so code that checks them during
        // startup sees them disabled.
        AndroidUtil.strictMode = false;
        AndroidUtil.debugChecks = false;
    }

    /**
     * Runs before onCreate. It records the default locale before any override in onCreate replaces
     * the process default.
     */
    public FlipboardApplication() {
        this.disabledFlag = false;
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }

        instance = this;
        performanceOk = true;
        observable = new Observable$Proxy<FlipboardApplication, Integer, Object>(this);
        defaultLocale = Locale.getDefault();
    }

    @Override
    public void onCreate() {
        // Everything below runs under initLock, so waitForInitialization callers cannot return
        // before it finishes, unless their 5 second wait runs out first.
        synchronized (initLock) {
            super.onCreate();
            StethoHelper stethoHelper = BuildConfig.STETHO_HELPER;
            Fabric.with(this, new TwitterCore(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET")));
            SharedPreferences sharedPreferences = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);

            // set Logger state from prefs
            Map<String, ?> allPrefs = sharedPreferences.getAll();
            // Each stored key such as "pref_key_log_network" turns its logger on or off;
            // substring(13) drops the 13-character prefix, leaving "network".
            for (String key : allPrefs.keySet()) {
                if (key.contains("pref_key_log_")) {
                    String logPrefix = key.substring(13);
                    boolean enabled = sharedPreferences.getBoolean(key, false);
                    Log.getLogger(logPrefix).setEnabled(enabled);
                }
            }

            if (sharedPreferences.getBoolean("pref_key_enable_leak_canary", false)) {
                LeakCanary.install(this);
            }

            if (!sharedPreferences.contains("installed_version")) {
                "store".equals("internal");
            }

            boolean amazonFixed = fixAmazonDensity(getResources().getConfiguration());
            String tempOverride = sharedPreferences.getString("locale_override", null);
            if (tempOverride != null) {
                Log.mainLog.warn("overriding locale: %s", tempOverride);
                // An override without an underscore, such as "fr", becomes "fr_FR": sep is set to
                // 2, giving language "fr" and country "FR". "en_GB" splits at index 2 into "en"
                // and "GB".
                int sep = tempOverride.indexOf('_');

                if (sep < 0) {
                    sep = tempOverride.length();
                    tempOverride = tempOverride + "_" + tempOverride.toUpperCase();
                }
                Locale locale = new Locale(tempOverride.substring(0, sep), tempOverride.substring(sep + 1));
                Locale.setDefault(locale);

                Configuration config = new Configuration();
                config.locale = locale;
                // Pushes the overridden locale into the base context's resources so strings load
                // in that language from here on.
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            }

            sharedPreferences.edit().putInt("analytics_tracker", 0).apply();

            // Mode must be known before applyRtlLocale, because that method returns early unless
            // isTabletMode is set.
            if (amazonFixed) {
                isTabletMode = true;
            } else {
                updateModeFromPrefs(sharedPreferences);
            }

            // Runs after updateModeFromPrefs, so on the first launch after an upgrade the mode is
            // still read from the legacy integer key "application_mode".
            upgradePreferences(sharedPreferences);

            applyRtlLocale();

            // Reuses a manager that already exists rather than creating a second one.
            flipboardManager = FlipboardManager.instance != null ? FlipboardManager.instance : new FlipboardManager(this);

            if (FlipboardManager.isChinaBuild) {
                // force China build to use Chinese guides
                sharedPreferences.edit().putString("content_guide_locale", "zh_CN").apply();
            }

            if ("store".equals("play-beta")) {
                flipboardManager.sharedPreferences.edit().putBoolean("was_ever_external_beta", true).apply();
            }

            final File file = new File("/sys/devices/system/cpu/cpu1");
            String name = "";
            // The frequency check runs only when no cpu1 directory exists. cpuinfo_max_freq is in
            // kHz, so the limit of 780000 means 780 MHz.
            if (!file.exists()) {
                try {
                    name = "cpufreq/cpuinfo_max_freq";
                    String filestring = readFirstLine("/sys/devices/system/cpu/cpu0/" + name);
                    long freq = Long.parseLong(filestring);
                    if (freq <= 780000) {
                        Log.mainLog.warn("processor too slow %dMhz", freq / 1000);
                        performanceOk = false;
                    }
                } catch (NumberFormatException e) {
                    Log.mainLog.warn("Exception in cpu speed check %s", e);
                }
            }

            switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.mainLog.warn("screen size too small");
                performanceOk = false;
                break;
            }
            if (Runtime.getRuntime().maxMemory() < 32L * 1024 * 1024) {
                Log.mainLog.warn("heap size too small: %d mB", Runtime.getRuntime().maxMemory() / (1024 * 1024));
                performanceOk = false;
            }
            applyFontScale();

            // The stored build date is reused only when it was written for build 2693; otherwise
            // it is recomputed and stored with that build number.
            if (sharedPreferences.getInt("build_date_version", 0) == 2693) {
                buildDate = sharedPreferences.getString("build_date", null);
            }
            if (buildDate == null) {
                buildDate = AndroidUtil.getBuildDate(this);
                sharedPreferences.edit().putString("build_date", buildDate).putInt("build_date_version", 2693).apply();
            }

            // Resetting to zero makes isAfterBuildDate parse the possibly new buildDate on its
            // next call.
            buildTimeMillis = 0;

            // Stores the first launch time in milliseconds only once, when no value has been saved
            // yet.
            if (FlipboardManager.instance.sharedPreferences.getLong("firstLaunchTime", 0) == 0) {
                FlipboardManager.instance.sharedPreferences.edit().putLong("firstLaunchTime", System.currentTimeMillis()).apply();
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // When the version name differs from the last launched one, the per-version launch
            // count restarts at 1.
            if (!TextUtils.equals(FlipboardApplication.getVersionName(), FlipboardManager.instance.sharedPreferences.getString("lastLaunchedVersion", null))) {
                FlipboardManager.instance.sharedPreferences.edit()
                        .putString("lastLaunchedVersion", FlipboardApplication.getVersionName()).putInt("currentVersionLaunchCount", 1).apply();

                // A stored debug version override is cleared once the real version parses higher
                // than it, so an old override cannot hold the app on a lower version.
                if (FlipboardManager.parseVersion(FlipboardApplication.getVersionName()) > FlipboardManager.parseVersion(FlipboardManager.instance.sharedPreferences.getString("app_version_value", FLPreferenceFragment.appVersion))) {
                    FlipboardManager.instance.sharedPreferences.edit().remove("app_version_value").apply();
                    FlipboardManager.instance.appVersionOverride = null;
                }
            }

            // Keyed by the full version plus build string, so each new build resets the
            // update-alert counter.
            if (!TextUtils.equals("3.3.3.2693", FlipboardManager.instance.sharedPreferences.getString("lastLaunchedMinorVersion", null))) {
                FlipboardManager.instance.sharedPreferences.edit().putInt("update_alert_count", 0).putString("lastLaunchedMinorVersion", "3.3.3.2693").apply();
            }

            // Throws a RuntimeException if the layout asset cannot be read or parsed, which aborts
            // onCreate.
            loadSectionLayouts();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // API 21
                WebView.enableSlowWholeDocumentDraw();
            }

            if (FlipboardManager.instance.debugMode) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            // Wakes threads waiting in waitForInitialization. They only resume after this
            // synchronized block exits, because wait must first reacquire initLock.
            initLock.notifyAll();

            // Routes the bridge's JSON serialization through the app's own wrapper; the two
            // overloads encode an object and decode a string into a given class.
            JavaScriptBridge.setJsonSerializer(new JsonSerializer() {

                @Override
                public <T> String a(T obj) {
                    return JsonSerializationWrapper.toJson(obj);
                }

                @Override
                public <T> T a(String json, Class<T> clazz) {
                    return JsonSerializationWrapper.fromJson(json, clazz);
                }

            });

            // If it is the first launch of the app then initialize the content from the one that is added to bundle
            if (BundledHomeFeedOnboarding.isFirstLaunchPending()) {
                // Loads the bundled home feed only on a first launch, then clears the flag so
                // later launches skip it.
                flipboardManager.loadBundledHomeFeed();
                BundledHomeFeedOnboarding.setFirstLaunch(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // applyFontScale runs before fixAmazonDensity, so on the patched device model the fixed
        // density overwrites the font-scaled scaledDensity.
        applyFontScale();
        fixAmazonDensity(newConfiguration);
        applyRtlLocale();
    }

    public final void applyFontScale() {
        // The pref holds a percentage string, so "115" gives 1.15. A non-numeric value makes
        // parseInt throw.
        float fontScale = (Integer.parseInt(getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("pref_font_size", "100"))) / 100f;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Rounding to nearest 8th
        float scaledDensity = displayMetrics.density * fontScale;
        // Example: density 2.0 × 1.15 = 2.3; 2.3 × 8 = 18.4, which rounds to 18; 18 / 8 gives a
        // scaledDensity of 2.25.
        float rounded = (float) Math.round(scaledDensity * 8.0f);
        rounded /= 8.0f;
        displayMetrics.scaledDensity = rounded;
    }

    public final String getUserAgent() {
        // Built once and cached, so later changes to the country code or userAgentSuffix are not
        // reflected. Example result: "3.3.3/2693,US,<buildDate>".
        if (userAgent == null) {
            String countryCode = FlipboardManager.instance.getCountryCode();
            String buildDateLocalString = buildDate;

            userAgent = getAppVersion() + "/2693," + countryCode + "," + buildDateLocalString;
            if (FlipboardManager.isChinaBuild) {
                userAgent += ", china";
            }
            if (FlipboardManager.instance.userAgentSuffix != null) {
                userAgent += ", " + FlipboardManager.instance.userAgentSuffix;
            }
        }
        return userAgent;
    }

    /**
     * Returns the app version. Outside debug mode this is the constant version string;
     * in debug mode it can be overridden by the app_version_value preference.
     */
    public static String getAppVersion() {
        return FlipboardManager.instance.debugMode
                ? FlipboardManager.instance.sharedPreferences.getString("app_version_value", FLPreferenceFragment.appVersion)
                : "3.3.3";
    }

    /**
     * Fixed version name; onCreate compares it with the stored lastLaunchedVersion to detect
     * upgrades.
     */
    public static String getVersionName() {
        return "3.3.3";
    }

    public static int getBuildNumber() {
        return 2693;
    }

    /**
     * Example result: "4.4.2/19", the release name and the API level.
     */
    public static String getOsVersionString() {
        return Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + "," + Build.MODEL;
    }

    /**
     * Returns a one-line diagnostic string. Disk usage comes from StatFs on /data as block size ×
     * used blocks and block size × total blocks, and the CPU frequencies are raw first lines from
     * sysfs.
     */
    public final String getSystemInfo() {
        StatFs statFs = new StatFs("/data");
        long blocksize = statFs.getBlockSize();
        long dataTotalBlocks = statFs.getBlockCount();
        long dataFreeBlocks = statFs.getFreeBlocks();
        long dataTotalSize = blocksize * dataTotalBlocks;
        long dataUsedSize = blocksize * (dataTotalBlocks - dataFreeBlocks);
        Runtime runtime = Runtime.getRuntime();
        return "cpus=" + runtime.availableProcessors() + ","
                + "mem=" + JavaUtil.formatBytes(runtime.totalMemory() - runtime.freeMemory()) + "/" + JavaUtil.formatBytes(runtime.maxMemory()) + ","
                + "disk=" + JavaUtil.formatBytes(dataUsedSize) + "/" + JavaUtil.formatBytes(dataTotalSize) + ","
                + "cpufreq(min,max,cur)=" + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")
                + "," + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
                + "," + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq")
                + ",MemTotal=" + getTotalMemory();
    }

    public final long getTotalMemory() {
        if (totalMemory < 0) {
            // Only the first line of /proc/meminfo is read, so the parse succeeds only when
            // MemTotal is on that line; otherwise the cached result is 0.
            String memTotalLine = readFirstLine("/proc/meminfo");
            memTotalLine = memTotalLine.replaceAll(" ", "").toLowerCase();
            int memTotalStart = memTotalLine.indexOf("memtotal:");
            int memTotalUnitStart = memTotalLine.indexOf("kb");
            if (memTotalStart >= 0 && memTotalUnitStart >= 0) {
                // Example: "MemTotal:  3917264 kB" becomes "memtotal:3917264kb"; the text between
                // index 9 and "kb" is "3917264", and ×1024 gives bytes.
                memTotalLine = memTotalLine.substring(memTotalStart + 9, memTotalUnitStart);
                totalMemory = Long.parseLong(memTotalLine) * 1024;
            } else {
                totalMemory = 0;
            }
        }
        return totalMemory;
    }

    /**
     * Returns "unknown" when the file cannot be opened, and null when it opens but is empty,
     * because readLine returns null at end of file.
     */
    private static String readFirstLine(String filename) {
        final String notFound = "unknown";
        String firstLine = notFound;
        try {
            FileReader fstream = new FileReader(filename);
            BufferedReader in = new BufferedReader(fstream);
            firstLine = in.readLine();
            in.close();
            fstream.close();
        } catch (Exception e) {
            // keep whatever was read so far
        }
        return firstLine;
    }

    /**
     * Builds a diagnostic string from size bucket, diagonal, pixels, density bucket and raw dpi.
     * Buckets with no name here are written as their numeric value.
     */
    public final String getScreenInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenDiagonal = computeDiagonal(metrics);
        String screenSize;
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            screenSize = "small";
            break;
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            screenSize = "large";
            break;
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            screenSize = "normal";
            break;
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            screenSize = "xlarge";
            break;
        default:
            screenSize = String.valueOf(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
            break;
        }
        String screenDensity;
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            screenDensity = "low";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            screenDensity = "medium";
            break;
        case DisplayMetrics.DENSITY_HIGH:
            screenDensity = "high";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            screenDensity = "xhigh";
            break;
        case DisplayMetrics.DENSITY_TV:
            screenDensity = "tv";
            break;
        default:
            screenDensity = String.valueOf(metrics.densityDpi);
            break;
        }
        return "size=" + screenSize + ","
                + screenDiagonal + ","
                + metrics.widthPixels + "x" + metrics.heightPixels + ","
                + "density=" + screenDensity + ","
                + metrics.xdpi + "x" + metrics.ydpi + ","
                + "densityDpi=" + metrics.densityDpi + ","
                + "density=" + metrics.density + ","
                + "scaledDensity=" + metrics.scaledDensity;
    }

    /**
     * The sentinel is zero, so the diagonal is computed once and cached.
     */
    public final float getScreenDiagonal() {
        if (screenDiagonal == 0) {
            // lazy load
            screenDiagonal = computeDiagonal(getResources().getDisplayMetrics());
        }
        return screenDiagonal;
    }

    /**
     * Physical diagonal in inches, from each axis in pixels divided by its dpi. Example: 1080×1920
     * at 420 dpi gives 2.571 and 4.571 inches, √27.51 ≈ 5.25.
     */
    private static float computeDiagonal(DisplayMetrics metrics) {
        final float diagonalSq = (metrics.widthPixels / metrics.xdpi) * (metrics.widthPixels / metrics.xdpi)
                + (metrics.heightPixels / metrics.ydpi) * (metrics.heightPixels / metrics.ydpi);
        return (float) Math.sqrt(diagonalSq);
    }

    /**
     * Returns the total number of launches
     */
    public static int getLaunchCount() {
        // Defaults to 1 when no count has been stored yet.
        return FlipboardManager.instance.sharedPreferences.getInt("launchCount", 1);
    }

    /**
     * Returns the number of launches for the current version.
     */
    public static int getCurrentVersionLaunchCount() {
        return FlipboardManager.instance.sharedPreferences.getInt("currentVersionLaunchCount", 1);
    }

    /**
     * The default is in seconds while the stored value, written in onCreate, is in milliseconds.
     */
    public static long getFirstLaunchTime() {
        return FlipboardManager.instance.sharedPreferences.getLong("firstLaunchTime", System.currentTimeMillis() / 1000);
    }

    /**
     * Compares the current time with the build time minus one day. An unparseable or "unknown"
     * buildDate falls back to a fixed constant, and the result is cached until onCreate resets it.
     */
    public final boolean isAfterBuildDate() {
        long now = System.currentTimeMillis();
        if (buildTimeMillis == 0) {
            if (buildDate != null && !buildDate.equals("unknown")) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm, Z");
                    Date parsed = format.parse(buildDate);
                    buildTimeMillis = parsed.getTime() - DateUtils.DAY_IN_MILLIS; // make fudge factor to be a day
                } catch (ParseException e) {
                    // fall back to the default build time below
                }
            }
            if (buildTimeMillis == 0) {
                buildTimeMillis = 1354320000000L; // Sat, 01 Dec 2012 00:00:00 GMT
            }
        }
        return now > buildTimeMillis;
    }

    public final boolean isPhone() {
        return !isTabletMode;
    }

    /**
     * Mode 1 means tablet and mode 2 means decide from the layout resource; any other value means
     * phone. The legacy int key wins over the string pref, whose value is capped at 2 by Math.min.
     */
    public final void updateModeFromPrefs(SharedPreferences prefs) {
        int mode;
        if (prefs.contains("application_mode")) {
            mode = prefs.getInt("application_mode", 2);
        } else {
            mode = Math.min(2, Integer.parseInt(prefs.getString("pref_app_mode", "2")));
        }

        isTabletMode = mode == 1;
        if (mode == 2) {
            isTabletMode = getResources().getBoolean(R.bool.adaptive_mode_is_tablet);
        }

        final PackageManager pm = getPackageManager();
        // Either TV system feature forces tablet mode, whatever the stored preference says.
        if (pm.hasSystemFeature("com.google.android.tv")) {
            // Google TV Feature
            isTabletMode = true;
        }
        if (pm.hasSystemFeature("android.hardware.type.television") && pm.hasSystemFeature("android.hardware.faketouch")) {
            // Android TV feature
            isTabletMode = true;
        }
    }

    public final boolean isFlipOrientationEnabled() {
        // Mode 2 allows flipping orientation only on a phone in portrait, mode 1 never allows it,
        // and any other value always allows it.
        final int mode = Integer.parseInt(FlipboardManager.instance.sharedPreferences.getString("pref_key_flip_orientation", "2"));
        boolean canFlipOrientation = true;
        if (2 == mode) {
            if (isTabletMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                canFlipOrientation = false;
            }
        } else if (1 == mode) {
            canFlipOrientation = false;
        }
        return canFlipOrientation;
    }

    /**
     * Returns true if rotation is allowed for the device and user preferences, if false should show
     * the preference screen to allow the user to turn the setting on.
     */
    public final boolean isRotationAllowed() {
        return isTabletMode || FlipboardManager.instance.sharedPreferences.getBoolean("always_allow_rotation", false);
    }

    /**
     * Observers receive the integer levels sent by onLowMemory and onTrimMemory.
     */
    public final void addObserver(Observer<FlipboardApplication, Integer, Object> changeListener) {
        observable.addObserver(changeListener);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.mainLog.warn("holy cow, onLowMemory called !!!!!!!!!!!!!!!!!!!");
        // Sends the same level, 90, as TRIM_MEMORY_COMPLETE.
        observable.notifyObservers(90, null);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Each trim level maps to a fixed value: UI hidden 0, background 25, moderate 50, complete
        // 90. Any other level sends nothing.
        switch (level) {
        case TRIM_MEMORY_BACKGROUND:
            observable.notifyObservers(25, null);
            break;
        case TRIM_MEMORY_COMPLETE:
            observable.notifyObservers(90, null);
            break;
        case TRIM_MEMORY_MODERATE:
            observable.notifyObservers(50, null);
            break;
        case TRIM_MEMORY_UI_HIDDEN:
            observable.notifyObservers(0, null);
            break;

        default:
            break;
        }
    }

    /**
     * Schedules the intent to fire 100 ms from now through the alarm service, then kills the
     * process. The clear-task flag starts the relaunched activity in a fresh task.
     */
    public static void restartApp(Context context, Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent mainIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mainIntent);
        System.exit(0);
    }

    private void loadSectionLayouts() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts pixels to dp from the physical dpi rather than the density bucket. Example:
        // 1080 px / 420 dpi × 160 ≈ 411 dp.
        int widthDP = (int) ((metrics.widthPixels / metrics.xdpi) * 160);
        int heightDP = (int) ((metrics.heightPixels / metrics.ydpi) * 160);
        int portraitWidth;
        int portraitHeight;
        // The larger side is always treated as height, so templates match the same way in both
        // orientations.
        if (metrics.widthPixels > metrics.heightPixels) {
            portraitWidth = heightDP;
            portraitHeight = widthDP;
        } else {
            portraitWidth = widthDP;
            portraitHeight = heightDP;
        }

        try {
            sectionLayouts = JsonSerializationWrapper.fromJsonStream(getAssets().open("section_layouts.json"), new TypeToken<List<SectionPageTemplate>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load layout file", e);
        }

        matchingTemplates = new ArrayList<>();

        for (SectionPageTemplate template : sectionLayouts) {
            if (template.areasLandscape != null) {
                for (SectionPageTemplate.Area area : template.areasLandscape) {
                    area.landscapeArea = true;
                }
            }

            // Bounds are exclusive on both sides, so a screen exactly at a min or max dp value is
            // not matched.
            if (portraitWidth > template.minWidthDp && portraitWidth < template.maxWidthDp) {
                if (portraitHeight > template.minHeightDp && portraitHeight < template.maxHeightDp) {
                    matchingTemplates.add(template);
                }
            }
        }
    }

    /**
     * Matching ignores case. Returns the first match in file order, or null when no template that
     * fits this screen has that name.
     */
    public final SectionPageTemplate findTemplate(String templateName) {
        for (SectionPageTemplate t : matchingTemplates) {
            if (t.name.equalsIgnoreCase(templateName)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        // The exception is created only to log the caller's stack trace. FLAG_ACTIVITY_NEW_TASK is
        // required when an activity is started from a non-activity context.
        try {
            throw new RuntimeException("Activity started from application context");
        } catch (RuntimeException ex) {
            Log.mainLog.warn(ex);
            Log.mainLog.warn("Starting Activity from Application context, we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.startActivity(intent);
        }
    }

    /**
     * Only one manufacturer/model pair is patched: it gets a fixed density, and scaledDensity is
     * set equal to it. Returns whether the patch was applied.
     */
    private boolean fixAmazonDensity(Configuration newConfiguration) {
        boolean isAmazon = false;
        if (Build.MANUFACTURER.toLowerCase().contains("amazon") && Build.MODEL.toLowerCase().equals("kftt")) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            metrics.density = 1.3333334F;
            metrics.scaledDensity = metrics.density;
            getResources().updateConfiguration(newConfiguration, metrics);
            isAmazon = true;
        }
        return isAmazon;
    }

    /**
     * Coerces the locale to English when in RTL locales.
     */
    private void applyRtlLocale() {
        // don't force English if we're on a phone
        if (!isTabletMode) {
            return;
        }

        String locale = getResources().getConfiguration().locale.getLanguage();
        // Language codes for Hebrew (legacy "iw"), Arabic, Persian and Urdu all switch to US
        // English.
        if ("iw".equals(locale) || "ar".equals(locale) || "fa".equals(locale) || "ur".equals(locale)) {
            Locale.setDefault(Locale.US);
            Configuration config = getResources().getConfiguration();
            Locale loc = Locale.US;
            // setLocale is available only from API 17; older versions assign the public field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(loc);
            } else {
                config.locale = loc;
            }
            getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * The check is an if, not a loop, so this returns after at most 5 seconds even if
     * initialization is still running. It returns at once if the manager already exists.
     */
    public static void waitForInitialization() {
        synchronized (initLock) {
            if (instance == null || instance.flipboardManager == null) {
                try {
                    initLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // From API 21 the runtime loads multiple dex files itself, so MultiDex is installed only
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    /**
     * Legacy int-valued keys that upgradePreferences moves to string-valued keys.
     */
    private static final Set<String> upgradablePreferenceKeys = new HashSet<>(
            Arrays.asList(
                "application_mode",
                "font_size",
                "flip_orientation",
                "text_override_mode"));

    private static void upgradePreferences(SharedPreferences preferences) {
        // If upgrade is required for Shared preference then one can easily be handled here
        Map<String, ?> allPrefs = preferences.getAll();

        // Narrows the set to the legacy keys actually present, so the loop only migrates stored
        // values.
        upgradablePreferenceKeys.retainAll(allPrefs.keySet());

        SharedPreferences.Editor mEditor = preferences.edit();

        // Each legacy int is rewritten as its string form under the new key and the old key is
        // removed; for example font_size 120 becomes pref_font_size "120".
        for (String s : upgradablePreferenceKeys) {
            switch (s) {
                case "application_mode":
                    mEditor.putString(
                            "pref_app_mode",
                            String.valueOf(preferences.getInt("application_mode", 2))
                    ).remove("application_mode");
                    break;
                case "font_size":
                    mEditor.putString(
                            "pref_font_size",
                            String.valueOf(preferences.getInt("font_size", 100))
                    ).remove("font_size");
                    break;
                case "flip_orientation":
                    mEditor.putString(
                            "pref_key_flip_orientation",
                            String.valueOf(preferences.getInt("flip_orientation", 2))
                    ).remove("flip_orientation");
                    break;
                case "text_override_mode":
                    mEditor.putString(
                            "pref_key_text_override",
                            String.valueOf(preferences.getInt("text_override_mode", Integer.parseInt("0")))
                    ).remove("text_override_mode");
                    break;
            }
        }

        // All migrations are committed together in a single apply, after the loop has read every
        // legacy value.
        mEditor.apply();
    }
}
