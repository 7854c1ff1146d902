/*
 * Builds and holds the app-wide services at start-up: settings, device ids, the main-thread
 * handler and background pool, the local SQLite database, the network, download and bitmap
 * managers, and watches on the server's configuration files. Other code reaches it through the
 * static instance, runs work through its thread helpers and reads configuration that the file
 * observers keep current. The sign-in methods send requests through the inherited API client; on
 * success activateUser updates or swaps the User and tells the observers. Signing out runs
 * signOut, resetAfterSignOut and notifySignedOut in that order. Activity lifecycle callbacks count
 * resumed screens to pause and resume the network.
 */
package flipboard.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.BitmapManager;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.SectionDataCache;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints$Hint;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;
import flipboard.model.ConfigSetting;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.Observable$Proxy;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's central singleton. It owns the settings, the signed-in user, the local database, the
 * main-thread and background runners, the server configuration files and the network client, and
 * it talks to the app's API server through the Flap methods it inherits.
 */
public class FlipboardManager extends Flap {
    public static final Log log = Log.getLogger("flipboard");

    /**
     * Set first thing in the constructor; getAppName, processNewItems, showSectionsLoadError and
     * callbackExecutor reach the manager through it and need it to exist, while isRestoring
     * answers false while it is null.
     */
    public static FlipboardManager instance;

    /** Builds for mainland China use other services; this is the world-wide store build. */
    public static final boolean isChinaBuild = false;
    /**
     * Set in the constructor from the FLAG_DEBUGGABLE bit of the application info, and false until
     * then.
     */
    public static boolean debugMode;
    /** Web views in detail screens are paused while their activity is paused. */
    public static boolean webViewPauseEnabled = true;
    /** Ads are requested as test ads. */
    public static boolean testMode;
    /** Paid partner subscriptions can be bought from within articles. */
    public static boolean subscriptionsEnabled = true;
    /** Restricted (child-safe) mode hides sharing, flipping and follow actions. */
    public static boolean restrictedMode;

    /** Retrofit delivers its callbacks on the main thread. */
    public static final Executor callbackExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Reads the static instance at each call, so it only works once the manager is built;
            // every command is posted, never run inline, even when already on the main thread.
            instance.postOnMainThread(command);
        }
    };

    /**
     * Results sent to the observers of createAccount, loginWithService and loginWithFacebook;
     * FAILED_WITH_MESSAGE only comes from createAccount when the server's answer carries an error
     * message.
     */
    public enum CreateAccountMessage {
        SUCCEEDED,
        FAILED,
        FAILED_WITH_MESSAGE
    }

    /**
     * Messages sent to the manager's observers: ACCOUNT_CREATED after sign-up or a sign-in through
     * another service, ACCOUNT_UPDATED from activateUser (with the user) and from sign-out (with
     * null), SECTIONS_RESET from onUserStateLoaded and replaceUser.
     */
    public enum SectionsAndAccountMessage {
        FLIPBOARD_ACCOUNT_CREATED,
        FLIPBOARD_ACCOUNT_UPDATED,
        SECTIONS_RESET
    }

    public final Context appContext;
    public final SharedPreferences sharedPreferences;
    /** The same settings as {@link #sharedPreferences}, under the names older callers use. */
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;

    /**
     * Replaced rather than changed on sign-out, on activateUser with a different uid and by
     * replaceUser, so a reference kept elsewhere can point at a user that is no longer current.
     */
    public User user;
    /**
     * Random UUIDs made on the first start and kept in the settings under "udid" and "tuuid" by
     * getOrCreateId.
     */
    public final String udid;
    public final String tuuid;
    /** A per-install number from 0 to 99 that hint conditions can sample on. */
    public final int uiid;
    /** Debug builds are the internal builds: they keep the internal settings and debug checks. */
    public final boolean isInternalBuild;
    public boolean beta = "store".equals("play-beta");
    public boolean requestLoggingEnabled;
    public boolean networkRestricted;
    public boolean widgetsDisabled;
    public boolean adEnabled = true;
    public boolean flipmagLinksSupported = true;
    public boolean overflowMenuEnabled = true;
    public boolean developerMenuEnabled;
    public boolean twitterLoginEnabled;
    public boolean conversationsEnabledByDefault;
    public boolean keepPushRegistration;
    public boolean experiment85Enabled;
    /**
     * Cleared by the relogin dialog's listener when that dialog is dismissed.
     */
    public boolean reloginDialogShown;
    /** The share menu offers to report a bug (debug builds). */
    public boolean bugReportEnabled;
    /** The About screen shows the user id. */
    public boolean showUserId;
    /** Extra build description the About screen shows; null for store builds. */
    public String buildInfo;
    /** The login or sign-up request in flight, and whether it has been answered. */
    private volatile Flap$FlapRequest accountRequest;
    private volatile java.util.concurrent.atomic.AtomicBoolean accountRequestDone;
    /**
     * What isInteractionBlocked reports.
     */
    public boolean popoverShowing;
    public int addToCartCount;
    public String appVersionOverride;
    public String userAgentSuffix;
    /** "tablet" or "phone", the layout mode the app runs in (reported with usage events). */
    public final String appMode;
    public UsageEvent.AppEnterNavFrom appEnterNavFrom;
    public FlipboardActivity currentActivity;
    public List<ContentDrawerListItem> savedDrawerItems;
    public ConfigEdition currentContentGuideEdition;
    /**
     * Filled by setReadingItem and by the lifecycle callback on every activity resume.
     */
    public final FlipboardManager$CrashInfo crashInfo = new FlipboardManager$CrashInfo();

    public Typeface typeface;
    public Typeface mediumFont;
    public int accentColor;

    /**
     * A daemon timer thread, so it never keeps the process alive; its tasks share that one thread
     * and run one after another.
     */
    public final Timer timer = new Timer("flipboard-timer", true);
    /**
     * Bound to the main looper, so runnables posted from any thread run on the main thread in
     * posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService backgroundExecutor;
    /**
     * Sends SectionsAndAccountMessage updates with this manager as the sender.
     */
    private final Observable$Proxy<FlipboardManager, SectionsAndAccountMessage, Object> observers;

    public PushServiceManager pushServiceManager;
    /**
     * One watched file per name; every access locks on the map itself, as watchRemoteFile and the
     * network observer do.
     */
    public final Map<String, RemoteWatchedFile> remoteWatchedFiles = new HashMap<>();
    /**
     * Filled by the config.json observer or lazily by getConfigSetting; an answer that does not
     * parse keeps the previous value.
     */
    public ConfigSetting cachedConfig;
    /** The reason the server gave when it last answered that it is down for maintenance. */
    String maintenanceReason;
    /**
     * Guarded by this object's monitor, through the synchronized setConfigServices and
     * getLoadedConfigServices.
     */
    private ConfigServices configServices;
    /**
     * Start as immutable empty lists and are reassigned as a whole by setConfigServices.
     */
    public List<ConfigService> readLaterServices = Collections.emptyList();
    public List<ConfigService> subscriptionServices = Collections.emptyList();

    private final DatabaseOpenHelper databaseHelper;
    private final FLAudioManager audioManager;
    private ContentDrawerHandler contentDrawerHandler;
    private Section currentSection;
    private FeedItem currentItem;
    /**
     * Counts activities between onResume and onPause; only the lifecycle callbacks touch it, and
     * the platform calls those on the main thread.
     */
    private int resumedActivities;
    /**
     * volatile because isRestoring may read it from other threads while activateUser runs.
     */
    private volatile boolean restoring;

    public FlipboardManager(FlipboardApplication app) {
        // Assigned before anything else, so code run during the rest of the construction that
        // reads the static instance finds this manager.
        instance = this;
        appContext = app;
        // prefs and preferences below are the same object, so a write through any of the three
        // names is seen through the others.
        sharedPreferences = app.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        prefs = sharedPreferences;
        preferences = sharedPreferences;
        appMode = app.isTabletMode ? "tablet" : "phone";
        observers = new Observable$Proxy<>(this);

        // debug builds (android:debuggable) get the developer tools
        debugMode = (app.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Internal builds are exactly the debuggable ones; the flags below start from that but can
        // be changed at run time, except isInternalBuild, which is final.
        isInternalBuild = debugMode;
        developerMenuEnabled = debugMode;
        bugReportEnabled = debugMode;
        showUserId = debugMode;
        buildInfo = isInternalBuild ? "internal" : null;
        requestLoggingEnabled = debugMode;
        if (debugMode) {
            // Only debuggable builds read the stored version override that getVersion returns.
            appVersionOverride = sharedPreferences.getString("app_version_value", null);
        }

        // Counts the threads created, to name them flipboard-bg-1, flipboard-bg-2 and so on; it is
        // atomic because the pool may create threads for several callers at once.
        final AtomicInteger threadCount = new AtomicInteger();
        // A cached pool: each task reuses an idle thread or gets a new one, so tasks never wait
        // behind each other and run in no set order.
        backgroundExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "flipboard-bg-" + threadCount.incrementAndGet());
                // One step below normal priority, so background work yields to the main thread.
                thread.setPriority(Thread.NORM_PRIORITY - 1);
                return thread;
            }
        });

        udid = getOrCreateId("udid");
        tuuid = getOrCreateId("tuuid");
        // Drawn once per install with nextInt(100), giving 0 to 99; apply updates the in-memory
        // settings at once, so the read below already sees the new value.
        if (!sharedPreferences.contains("uiid")) {
            sharedPreferences.edit().putInt("uiid", new Random().nextInt(100)).apply();
        }
        uiid = sharedPreferences.getInt("uiid", 0);

        typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        mediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        android.util.TypedValue accent = new android.util.TypedValue();
        // resolveAttribute returns false when the theme has no colorAccent, and accentColor then
        // stays 0.
        if (app.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)) {
            accentColor = accent.data;
        }

        // Building the helper does not open the file; that happens at the first
        // getWritableDatabase call in runDatabaseTask.
        databaseHelper = new DatabaseOpenHelper(app);

        // The next line reads NetworkManager.instance right after this constructor call, so the
        // manager has to be created before the observer is added.
        new NetworkManager(app, new CookieManager());
        NetworkManager.instance.addObserver(new Observer<NetworkManager, Boolean, Boolean>() {
            @Override
            public void update(NetworkManager sender, Boolean canUseNetwork, Boolean onWifi) {
                if (canUseNetwork) {
                    // files that could not be fetched while the network was off are fetched now
                    List<RemoteWatchedFile> files;
                    // The files are copied under the lock and refreshed outside it, so no refresh
                    // runs while the map is held and watchRemoteFile can add files meanwhile.
                    synchronized (remoteWatchedFiles) {
                        files = new ArrayList<>(remoteWatchedFiles.values());
                    }
                    for (RemoteWatchedFile file : files) {
                        file.refreshIfNotFetched();
                    }
                }
            }
        });
        new DownloadManager(app);
        new BitmapManager(app);
        audioManager = new FLAudioManager(app);

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The first resume (count going from 0 to 1) wakes the network and the matching
                // last pause puts it to sleep; when one activity replaces another the old one
                // pauses before the new one resumes, so the count passes through zero on the way.
                if (resumedActivities++ == 0) {
                    NetworkManager.instance.resumeNetwork();
                }
                if (activity instanceof FlipboardActivity) {
                    currentActivity = (FlipboardActivity) activity;
                }
                // Recorded for every activity, Flipboard's own or not, so a crash report names the
                // last screen entered.
                crashInfo.lastEnteredScreen = activity.getClass().getSimpleName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (--resumedActivities == 0) {
                    NetworkManager.instance.pauseNetwork();
                }
                // Cleared only when the paused activity is the recorded one, so an activity that
                // has already taken its place is kept.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // The hints.json observer below writes into HintManager.instance, so the HintManager is
        // created before that watch starts.
        new HintManager();
        Experiments.loadServerExperiments(sharedPreferences);
        // The uid from the last run, or "0" when none is stored, the same value resetAfterSignOut
        // starts over with.
        user = new User(sharedPreferences.getString("uid", "0"));
        // Push support depends on the build flavor; onUidSet, signOut and activateUser all check
        // for null before using it.
        pushServiceManager = flipboard.FlavorModule.createPushServiceManager(app);

        // the server configuration files are kept up to date while the app runs
        watchRemoteFile("config.json", new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean fromCache) {
                ConfigSetting config = JsonSerializationWrapper.fromJson(data, ConfigSetting.class);
                // An answer that does not parse leaves cachedConfig as it was.
                if (config != null) {
                    cachedConfig = config;
                }
            }
        });
        watchRemoteFile("hints.json", new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean fromCache) {
                ConfigHints hints = JsonSerializationWrapper.fromJson(data, ConfigHints.class);
                if (hints != null && hints.hints != null) {
                    // Hints are grouped by viewIdKey into a new map that is assigned only once it
                    // is complete, so readers see either the old grouping or the whole new one.
                    // Example: three hints with keys a, a and b give key a a list of two and key b
                    // a list of one.
                    Map<String, List<ConfigHints$Hint>> byKey = new HashMap<>();
                    for (ConfigHints$Hint hint : hints.hints) {
                        List<ConfigHints$Hint> list = byKey.get(hint.viewIdKey);
                        if (list == null) {
                            list = new ArrayList<>();
                            byKey.put(hint.viewIdKey, list);
                        }
                        list.add(hint);
                    }
                    HintManager.instance.config = hints;
                    HintManager.instance.hintsByKey = byKey;
                }
            }
        });
        watchRemoteFile("services.json", new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean fromCache) {
                ConfigServices services = JsonSerializationWrapper.fromJson(data, ConfigServices.class);
                if (services != null) {
                    setConfigServices(services);
                }
            }
        });
        // kept on the device for getFirstRunSections
        watchRemoteFile("firstLaunch.json", new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean fromCache) {
            }
        });
    }

    /**
     * Returns the id stored under the key, or creates a random UUID, stores it and returns it on
     * first use; it then lasts until the app's data is cleared.
     */
    private String getOrCreateId(String key) {
        String id = sharedPreferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(key, id).apply();
        }
        return id;
    }

    /**
     * The manager is itself the API client, so this returns the same object.
     */
    public final Flap getFlap() {
        return this;
    }

    // ---------------------------------------------------------------------------------------
    // threads

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs a warning (with the caller's stack) when called off the main thread.
     */
    public static void assertMainThread(String where) {
        // Only logs a warning; the caller goes on running on its current thread.
        if (!isMainThread()) {
            log.warn("%s must run on the main thread, not on %s", where, Thread.currentThread().getName());
        }
    }

    public static void assertMainThread() {
        assertMainThread("FlipboardManager");
    }

    /**
     * Debug timing mark: in debug mode each label is logged with the time since start-up.
     */
    public static void markTiming(String label) {
        if (debugMode) {
            // uptimeMillis counts from device boot, not counting deep sleep, so only the
            // differences between marks show how long start-up steps took.
            android.util.Log.d("timing", label + ": " + android.os.SystemClock.uptimeMillis() + " ms");
        }
    }

    public final void postOnMainThread(Runnable runnable) {
        // Always queued, even when called on the main thread, so the runnable runs after the
        // current one returns.
        mainHandler.post(runnable);
    }

    /** Same as {@link #postOnMainThread(Runnable)}. */
    public final void post(Runnable runnable) {
        postOnMainThread(runnable);
    }

    /** Same as {@link #postOnMainThread(Runnable)}. */
    public final void postToMainThread(Runnable runnable) {
        postOnMainThread(runnable);
    }

    /**
     * Runs the runnable now when on the main thread, else posts it there.
     */
    public final void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this method returns; from any other
        // thread it runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Posts a named task to the main thread; the name shows in timing marks.
     */
    public final void runNamed(final String name, final Runnable runnable) {
        // Posted even when already on the main thread; the wrapper is a new object, so
        // removeCallbacks cannot cancel it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                markTiming(name);
                runnable.run();
            }
        });
    }

    public final void postDelayed(long delayMs, Runnable runnable) {
        mainHandler.postDelayed(runnable, delayMs);
    }

    public final void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this very Runnable object; a task already running is not
        // stopped.
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs a named task on a background thread.
     */
    public final void runInBackground(final String name, final Runnable runnable) {
        // An exception thrown by the runnable is not passed back to the caller; it goes to the
        // pool thread's uncaught exception handler.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                markTiming(name);
                runnable.run();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // database

    /**
     * Runs a database task on the given table, on the calling thread. Tasks are serialised, so
     * one task sees the writes of the tasks before it.
     */
    public final void runDatabaseTask(String table, DatabaseHandler handler) {
        // Holding the helper's lock makes tasks from all threads run one at a time, so a task on
        // the main thread waits for any background task in progress. The first call opens the
        // database and runs onCreate when the file does not exist yet.
        synchronized (databaseHelper) {
            handler.run(databaseHelper.getWritableDatabase(), table);
        }
    }

    /**
     * Runs a database task on the given table: on the calling thread when wait is set, else on a
     * background thread.
     */
    public final void executeDatabaseTask(final String table, boolean wait, final DatabaseHandler handler) {
        // Without wait the task goes to the background pool, so two such tasks never overlap but
        // may run in either order.
        if (wait) {
            runDatabaseTask(table, handler);
        } else {
            runInBackground("database:" + table, new Runnable() {
                @Override
                public void run() {
                    runDatabaseTask(table, handler);
                }
            });
        }
    }

    /**
     * The local database: the user's state, accounts, sections and magazines.
     */
    static final class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper(Context context) {
            // Version 1 with an empty onUpgrade, so an existing install keeps the tables onCreate
            // made.
            super(context, "flipboard.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every table keeps the uid of the user its rows belong to, which is how
            // resetAfterSignOut deletes one user's rows.
            db.execSQL("CREATE TABLE userstate (uid TEXT PRIMARY KEY, state BLOB, syncNeeded INTEGER DEFAULT 0, lastRefresh INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, descriptor BLOB, service TEXT, serviceId TEXT, name TEXT, screenName TEXT, email TEXT, image TEXT, profile BLOB, metaData BLOB)");
            db.execSQL("CREATE TABLE sections (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, pos INTEGER, descriptor BLOB, sectionId TEXT, title TEXT, service TEXT, image TEXT, tocItem BLOB, remoteId TEXT, private INTEGER, unreadRemoteId TEXT, metaData BLOB, items BLOB)");
            db.execSQL("CREATE TABLE magazines (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, contributor INTEGER, descriptor BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // configuration

    /**
     * The app settings from the server's config.json; the defaults until it has been loaded.
     */
    public final ConfigSetting getConfigSetting() {
        // Without a loaded config the first call reads the cached file from disk; a missing or
        // unreadable file gives the defaults, which the config.json observer replaces once it
        // loads.
        ConfigSetting config = cachedConfig;
        if (config == null) {
            config = readCachedFile("config.json", ConfigSetting.class);
            if (config == null) {
                config = new ConfigSetting();
            }
            cachedConfig = config;
        }
        return config;
    }

    /** Same as {@link #getConfigSetting()}. */
    public final ConfigSetting getConfig() {
        return getConfigSetting();
    }

    private <T> T readCachedFile(String name, Class<T> type) {
        // A missing file and an unreadable one are handled alike: the error is logged and null
        // returned.
        try {
            return SectionDataCache.readJson(RemoteWatchedFile.getCacheFile(appContext, name), type);
        } catch (IOException e) {
            log.warn("cannot read %s: %s", name, e);
            return null;
        }
    }

    final synchronized void setConfigServices(ConfigServices services) {
        // The server's answer may lack the array; an empty list lets the loops below and
        // getConfigServices skip a null check.
        if (services.services == null) {
            services.services = new ArrayList<>();
        }
        for (ConfigService service : services.services) {
            // Marks every entry as coming from the file, which tells them apart from the bare
            // entries getConfigService makes.
            service.fromServer = true;
        }
        configServices = services;
        readLaterServices = services.readLaterServices != null ? services.readLaterServices : Collections.<ConfigService>emptyList();
        // the services items are saved to for later: the read-later ones (SocialHelper.readLater)
        subscriptionServices = readLaterServices;
    }

    private synchronized ConfigServices getLoadedConfigServices() {
        // When the file observer has not delivered yet, the cached copy is tried; if that is
        // missing too, null is returned and the read is tried again on the next call.
        if (configServices == null) {
            ConfigServices services = readCachedFile("services.json", ConfigServices.class);
            if (services != null) {
                setConfigServices(services);
            }
        }
        return configServices;
    }

    /**
     * All services from services.json.
     */
    public final List<ConfigService> getConfigServices() {
        ConfigServices services = getLoadedConfigServices();
        // The loaded list itself is returned, not a copy, so a caller that changes it changes the
        // configuration everyone reads.
        return services == null || services.services == null ? Collections.<ConfigService>emptyList() : services.services;
    }

    /**
     * The services the user has an account for.
     */
    public final List<ConfigService> getAccountServices() {
        List<ConfigService> result = new ArrayList<>();
        for (ConfigService service : getConfigServices()) {
            // The order follows services.json, and with no user the result is empty.
            if (user != null && user.getAccountForService(service.id) != null) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * The description of a service. A service missing from services.json gets a bare description
     * with only its id (fromServer false).
     */
    public final ConfigService getConfigService(String serviceId) {
        // Looks in services.json first, then in the read-later list; a null serviceId matches
        // nothing. The fallback is a new object on every call and is not stored.
        for (ConfigService service : getConfigServices()) {
            if (service.id != null && service.id.equals(serviceId)) {
                return service;
            }
        }
        for (ConfigService service : readLaterServices) {
            if (service.id != null && service.id.equals(serviceId)) {
                return service;
            }
        }
        ConfigService service = new ConfigService();
        service.id = serviceId;
        return service;
    }

    /**
     * Services the services list shows: in this build the ones for China are left out.
     */
    public static List<ConfigService> filterServices(List<ConfigService> services) {
        List<ConfigService> result = new ArrayList<>();
        if (services != null) {
            for (ConfigService service : services) {
                // isChinaBuild is false here, so weibo is always dropped; a null input gives an
                // empty list, and the result is always a new list.
                if (isChinaBuild || !"weibo".equals(service.id)) {
                    result.add(service);
                }
            }
        }
        return result;
    }

    /**
     * Services whose sections are private to the user need a signed-in account.
     */
    public final boolean requiresLogin(String serviceId) {
        // Example: "flipboard" and null give false, an id listed in services.json gives true, and
        // an unlisted id gives false.
        if (serviceId == null || "flipboard".equals(serviceId)) {
            return false;
        }
        for (ConfigService service : getConfigServices()) {
            if (serviceId.equals(service.id)) {
                return true;
            }
        }
        return false;
    }

    public final ConfigFirstLaunch getFirstRunSections() throws IOException {
        // Reads only the cached copy that the firstLaunch.json watch keeps; nothing is fetched
        // here.
        ConfigFirstLaunch config = readCachedFile("firstLaunch.json", ConfigFirstLaunch.class);
        if (config == null) {
            throw new IOException("firstLaunch.json is not loaded");
        }
        return config;
    }

    /**
     * Gives the user the first-launch sections.
     */
    public final void addFirstRunSections() {
        try {
            user.addFirstRunSections(getFirstRunSections(), 0, UsageEvent.EventCategory.firstlaunch.name());
        } catch (IOException e) {
            // Missing first-launch data is only logged, so the caller goes on without those
            // sections.
            log.warn("first launch sections not available: %s", e.getMessage());
        }
    }

    public final void setContentGuideEditions(List<ConfigEdition> editions) {
        currentContentGuideEdition = null;
        if (editions != null) {
            for (ConfigEdition edition : editions) {
                // There is no break: when several editions are flagged current the last one wins,
                // and a null list or one with no flagged edition leaves the field null.
                if (edition.currentEdition) {
                    currentContentGuideEdition = edition;
                }
            }
        }
    }

    /**
     * Starts watching a file the server keeps (services.json, contentGuide.json, ...). The
     * observer gets the cached copy and every newer version.
     */
    public final RemoteWatchedFile watchRemoteFile(String name, RemoteWatchedFile$Observer observer) {
        RemoteWatchedFile file;
        // A second call with the same name adds its observer to the existing file instead of
        // creating another; the observer is added outside the lock.
        synchronized (remoteWatchedFiles) {
            file = remoteWatchedFiles.get(name);
            if (file == null) {
                file = new RemoteWatchedFile(name);
                remoteWatchedFiles.put(name, file);
            }
        }
        file.addObserver(observer);
        return file;
    }

    // ---------------------------------------------------------------------------------------
    // root screen, first launch, observers

    public final FlipboardManager$RootScreenStyle getRootScreenStyle() {
        // Tablet layout gets the table of contents, phone layout the tab pager.
        return FlipboardApplication.instance.isTabletMode ? FlipboardManager$RootScreenStyle.TOC : FlipboardManager$RootScreenStyle.TAB;
    }

    public final boolean isFirstLaunch() {
        // Defaults to true, so a fresh install starts the first-run flow until clearFirstLaunch
        // runs.
        return sharedPreferences.getBoolean("do_first_launch", true);
    }

    public final void clearFirstLaunch() {
        // Both first-launch keys are cleared together, and prepareFirstRun sets both back.
        sharedPreferences.edit().putBoolean("do_first_launch", false).putBoolean("do_first_launch_category", false).apply();
    }

    /**
     * Marks the first-run flow as pending again, so the next launch starts it.
     */
    public final void prepareFirstRun() {
        sharedPreferences.edit().putBoolean("do_first_launch", true).putBoolean("do_first_launch_category", true).apply();
    }

    public final void addObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        observers.addObserver(observer);
    }

    public final void removeObserver(Observer<FlipboardManager, SectionsAndAccountMessage, Object> observer) {
        observers.removeObserver(observer);
    }

    final void notifyObservers(SectionsAndAccountMessage message, Object arg) {
        observers.notifyObservers(message, arg);
    }

    /**
     * True while a popover covers the screen; touches and clicks on the content are ignored then.
     */
    public final boolean isInteractionBlocked() {
        return popoverShowing;
    }

    public static boolean isRestricted() {
        return restrictedMode;
    }

    public final boolean isActive() {
        // Positive between an activity's resume and its pause, so this is false while the app is
        // in the background.
        return resumedActivities > 0;
    }

    public final boolean isLoggedIn() {
        return user != null && user.isUidSet() && !user.isFlipboardAccountMissing();
    }

    public static boolean isOffline() {
        // Needs NetworkManager.instance, which the constructor creates.
        return !NetworkManager.instance.isNetworkAvailable();
    }

    // ---------------------------------------------------------------------------------------
    // reading

    /**
     * Sets the item being read. An unread item is marked read; passing null clears the item.
     */
    public final void setReadingItem(Section section, FeedItem item) {
        currentSection = section;
        currentItem = item;
        // The crash info is updated even for null arguments, so clearing the item also clears what
        // a crash report shows.
        crashInfo.lastSectionId = section == null || section.tocSection == null ? null : section.tocSection.remoteid;
        crashInfo.lastItemId = item == null ? null : item.id;
        crashInfo.lastItemSourceUrl = item == null ? null : item.sourceURL;
        // Items that cannot be read are left unread, and setChanged tells the section that one of
        // its items changed state.
        if (item != null && item.canRead && !item.isRead) {
            item.isRead = true;
            if (section != null) {
                section.setChanged(true);
            }
        }
    }

    public final Section getCurrentSection() {
        return currentSection;
    }

    /**
     * Starts downloading the images of items that are about to be shown.
     */
    public final void prefetch(List<FeedItem> items) {
        for (FeedItem item : items) {
            // Items without an url are skipped; the list itself must not be null.
            String url = item.getLargestUrl();
            if (url != null) {
                DownloadManager.instance.prefetch(url);
            }
        }
    }

    public final FLAudioManager getAudioManager() {
        return audioManager;
    }

    public final ContentDrawerHandler getContentDrawerHandler() {
        // Created on first use and kept for later calls.
        if (contentDrawerHandler == null) {
            contentDrawerHandler = new ContentDrawerHandler(this);
        }
        return contentDrawerHandler;
    }

    // ---------------------------------------------------------------------------------------
    // user

    /**
     * Called by User when a uid is assigned; the uid is kept for the next start.
     */
    final void onUidSet(User user) {
        // The uid is stored so that the next start's constructor builds the User with it.
        sharedPreferences.edit().putString("uid", user.uid).apply();
        if (pushServiceManager != null) {
            pushServiceManager.register(user);
        }
    }

    /**
     * Called once the user's state is known (loaded or synced).
     */
    final void onUserStateLoaded(User user) {
        // A load that finishes for a user who has since been replaced is ignored.
        if (user == this.user) {
            notifyObservers(SectionsAndAccountMessage.SECTIONS_RESET, user);
        }
    }

    /**
     * Refreshing is blocked while the network is paused (the app is in the background).
     */
    final boolean isRefreshBlocked() {
        // Refreshing is also blocked before the NetworkManager exists.
        return NetworkManager.instance == null || NetworkManager.instance.isPaused();
    }

    /**
     * Fetches the user's sections that are marked as needing a refresh (placeholders wait for an
     * account). Unless justCheckIfNeeded, the cover stories are fetched as well.
     */
    final void triggerRefresh(boolean justCheckIfNeeded) {
        if (user == null) {
            return;
        }
        List<Section> sections = new ArrayList<>();
        for (Section section : user.sections) {
            // Placeholder sections are skipped even when flagged, and every section must have a
            // tocSection. Example: A flagged, B a flagged placeholder and C not flagged, with
            // justCheckIfNeeded false, fetch A and the cover stories.
            if (section.needsRefresh && !section.tocSection.isPlaceHolder) {
                sections.add(section);
            }
        }
        // The contains check keeps the cover stories from being added twice when they were already
        // flagged.
        if (!justCheckIfNeeded && user.coverStories != null && !sections.contains(user.coverStories)) {
            sections.add(user.coverStories);
        }
        if (!sections.isEmpty()) {
            fetchSections(sections);
        }
    }

    /**
     * Fetches the given sections from the server in one update request.
     */
    final void fetchSections(List<Section> sections) {
        // All sections go into one request, which is submitted once.
        Flap$UpdateRequest request = createUpdateRequest(user, false);
        for (Section section : sections) {
            request.addSection(section, null, null);
        }
        request.submit();
    }

    public final void refreshUser(User user) {
        // Refreshes the user passed in, which need not be the manager's current user.
        user.refresh(false);
    }

    public final void hideWidgetLogoHint() {
        sharedPreferences.edit().putBoolean("widget_logo_hint_hidden", true).apply();
    }

    /**
     * Called when the first launch completed with a new account: the first-run flags are cleared.
     */
    public final void onSignUpCompleted() {
        clearFirstLaunch();
        notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
    }

    /**
     * Signs out of the server account: push registration ends and the server is told. The local
     * data goes with resetAfterSignOut.
     */
    public final void signOut() {
        // The push registration ends first, while the user still holds its uid.
        if (pushServiceManager != null) {
            pushServiceManager.unregister(user);
        }
        if (user.isUidSet()) {
            // Only users with a uid are signed out on the server; the empty body and null observer
            // mean the answer is ignored. Local data and the user object stay as they are.
            new Flap$ObjectRequest(this, user, true).send(buildUrl("/v1/flipboard/logout", user), "", null);
        }
    }

    /**
     * Signs out, drops the user's data and opens the root screen as an anonymous user.
     */
    public final void signOut(FlipboardActivity activity) {
        // The order matters: the logout request is built for the old user before resetAfterSignOut
        // replaces it, and observers hear of the sign-out only once the anonymous user is in
        // place.
        signOut();
        resetAfterSignOut();
        notifySignedOut();
        if (activity != null) {
            Intent intent = flipboard.activities.LaunchActivity.getRootIntent(activity);
            // CLEAR_TOP with NEW_TASK drops the screens above an existing root screen, so Back
            // does not lead into the signed-out user's screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Removes the signed-out user's data and starts over with an anonymous user.
     */
    public final void resetAfterSignOut() {
        // The old uid is captured before the user is replaced at the end.
        final String oldUid = user.uid;
        // Runs on the calling thread, so the rows are gone before the new user is created;
        // deleteRows works on the sections table named here, while the other tables are deleted by
        // name.
        runDatabaseTask("sections", new DatabaseHandler() {
            @Override
            protected void execute() {
                deleteRows("uid = ?", new String[]{oldUid});
                database.delete("accounts", "uid = ?", new String[]{oldUid});
                database.delete("magazines", "uid = ?", new String[]{oldUid});
                database.delete("userstate", "uid = ?", new String[]{oldUid});
            }
        });
        SectionDataCache.clear();
        // Removing the uid makes the next start begin as anonymous too.
        sharedPreferences.edit().remove("uid").apply();
        user = new User("0");
    }

    public final void notifySignedOut() {
        // Observers get a null argument here, not the user.
        notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, null);
    }

    /**
     * Makes the account in userInfo the user of this device: its uid, linked accounts, magazines
     * and state are taken over. The observer is told (with the UserInfo) when done.
     */
    public final void activateUser(UserInfo userInfo, Observer observer) {
        // The uid of the inner info is preferred, and the outer userid is the fallback.
        UserInfo info = userInfo.get();
        String uid = info.userid != null ? info.userid : userInfo.userid;
        restoring = true;
        try {
            if (uid != null) {
                // Three cases: a device user without a uid takes this one; a different uid
                // replaces the user object, ending the old push registration and registering the
                // new one through onUidSet; the same uid keeps everything.
                if (!user.isUidSet()) {
                    user.setUid(uid);
                } else if (!user.uid.equals(uid)) {
                    if (pushServiceManager != null) {
                        pushServiceManager.unregister(user);
                    }
                    sharedPreferences.edit().putString("uid", uid).apply();
                    user = new User(uid);
                    onUidSet(user);
                }
            }
            // When the answer carries no user data, only the uid changes.
            if (!info.empty()) {
                // as in User.refreshUserInfo: accounts and magazines before the state
                user.privateProfile = info.privateProfile;
                user.syncAccounts(info.myServices, info.myReadLaterServices);
                // setUid's refresh found no flipboard account yet: the unread count is read now
                user.refreshUnreadCount();
                user.setMagazines(info.magazines);
                user.syncUserState(new UserState(info));
                Experiments.storeServerExperiments(info.experiments);
            }
        } finally {
            restoring = false;
        }
        // Observers are told after restoring is cleared; the caller's observer gets the answer as
        // received, not the inner info.
        notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, user);
        if (observer != null) {
            observer.update(this, SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED, userInfo);
        }
    }

    /**
     * Called on the main thread once a login or a sign-up is complete: the first-run flow is not
     * needed any more and the user's sections are fetched. An account that follows nothing (its
     * sections, which came with the login's answer, are cover stories alone), signed in to or
     * created from the first run, gets the first-run sections as a reader without one does.
     */
    public final void finishLogin() {
        // isFirstLaunch is read before clearFirstLaunch below resets it. Example: on first launch,
        // a user whose sections hold only the cover stories (size 1) gets the first-run sections.
        if (isFirstLaunch() && user.sections.size() <= 1) {
            addFirstRunSections();
        }
        clearFirstLaunch();
        user.refresh(false);
    }

    /**
     * Signs in with username (or email) and password. If the credentials belong to another
     * account than the one already on this device, SWITCHAROO is reported and nothing changes
     * unless force is set.
     */
    public final Flap$FlapRequest login(String username, String password, final boolean force, final Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> observer) {
        // Set at the start of both callbacks, before the observer runs, so isAccountRequestPending
        // is already false inside the observer.
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        return trackAccountRequest(done, sendAccountRequest("/v1/flipboard/login", user, new Flap$TypedResultObserver<UserInfo>() {
            @Override
            public void notifySuccess(UserInfo userInfo) {
                done.set(true);
                // An answer the server marks unsuccessful arrives here, not in notifyFailure, and
                // is passed on as FAILED with the server's message.
                if (!userInfo.success) {
                    observer.update(FlipboardManager.this, FlipboardManager$LoginMessage.FAILED, userInfo.errormessage);
                    return;
                }
                UserInfo info = userInfo.get();
                String uid = info.userid != null ? info.userid : userInfo.userid;
                // SWITCHAROO is sent only when the device already has a uid, the answer names one
                // and the two differ; with force the other account replaces this device's user
                // through activateUser.
                if (!force && user.isUidSet() && uid != null && !user.uid.equals(uid)) {
                    observer.update(FlipboardManager.this, FlipboardManager$LoginMessage.SWITCHAROO, null);
                    return;
                }
                activateUser(userInfo, null);
                observer.update(FlipboardManager.this, FlipboardManager$LoginMessage.SUCCEEDED, userInfo);
            }

            @Override
            public void notifyFailure(String message) {
                done.set(true);
                observer.update(FlipboardManager.this, FlipboardManager$LoginMessage.FAILED, message);
            }
        }, "username", username, "password", password));
    }

    private Flap$FlapRequest trackAccountRequest(java.util.concurrent.atomic.AtomicBoolean done, Flap$FlapRequest request) {
        // Only the latest account request is tracked; the answer to an earlier one sets that
        // request's own flag and does not change what isAccountRequestPending reports.
        accountRequestDone = done;
        accountRequest = request;
        return request;
    }

    /**
     * True from an account request (login, sign-up) until its answer, unless it was canceled.
     */
    public final boolean isAccountRequestPending() {
        Flap$FlapRequest request = accountRequest;
        java.util.concurrent.atomic.AtomicBoolean done = accountRequestDone;
        // loginWithService and loginWithFacebook do not go through trackAccountRequest, so they
        // never count as pending; before any account request both fields are null and the answer
        // is false.
        return request != null && !request.isCanceled() && done != null && !done.get();
    }

    /**
     * Makes another User object the user of this device.
     */
    public final void replaceUser(User newUser) {
        // Passing the current user does nothing: no settings write and no notification.
        if (newUser != user) {
            user = newUser;
            sharedPreferences.edit().putString("uid", newUser.uid).apply();
            notifyObservers(SectionsAndAccountMessage.SECTIONS_RESET, newUser);
        }
    }

    /**
     * Creates a server account with email and password and makes it this device's user.
     */
    public final Flap$FlapRequest createAccount(String password, String email, String realName, String image, String from, final Observer observer) {
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        return trackAccountRequest(done, sendAccountRequest("/v1/flipboard/createAccount", user, new Flap$TypedResultObserver<UserInfo>() {
            @Override
            public void notifySuccess(UserInfo userInfo) {
                done.set(true);
                if (!userInfo.success) {
                    // FAILED_WITH_MESSAGE when the server sent a message, else FAILED with a null
                    // message; a request that failed in transport gives FAILED with its own
                    // message.
                    observer.update(FlipboardManager.this, userInfo.errormessage != null ? CreateAccountMessage.FAILED_WITH_MESSAGE : CreateAccountMessage.FAILED, userInfo.errormessage);
                    return;
                }
                activateUser(userInfo, null);
                // activateUser has already sent FLIPBOARD_ACCOUNT_UPDATED, so observers see
                // UPDATED and then CREATED.
                notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
                observer.update(FlipboardManager.this, CreateAccountMessage.SUCCEEDED, userInfo);
            }

            @Override
            public void notifyFailure(String message) {
                done.set(true);
                observer.update(FlipboardManager.this, CreateAccountMessage.FAILED, message);
            }
        }, "email", email, "password", password, "realName", realName, "image", image, "from", from));
    }

    /**
     * Signs in (or signs up) with an account of another service. Observers of the manager are
     * told FLIPBOARD_ACCOUNT_CREATED, as after createAccount, and the observer gets
     * CreateAccountMessage.SUCCEEDED, or FAILED with a Flap.ErrorData.
     */
    public final Flap$FlapRequest loginWithService(String service, String token, String serverUrl, String from, final Observer observer) {
        // Uses its own request object and is not tracked by trackAccountRequest. Server errors
        // keep the server's code, while transport failures below get code 0.
        return new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(this, user).login(service, token, serverUrl, "/v1/flipboard/connectWithSSOWithToken", new Flap$TypedResultObserver<UserInfo>() {
            @Override
            public void notifySuccess(UserInfo userInfo) {
                if (!userInfo.success) {
                    observer.update(FlipboardManager.this, CreateAccountMessage.FAILED, new Flap.ErrorData(userInfo.errorcode, userInfo.errormessage));
                    return;
                }
                activateUser(userInfo, null);
                notifyObservers(SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
                observer.update(FlipboardManager.this, CreateAccountMessage.SUCCEEDED, userInfo);
            }

            @Override
            public void notifyFailure(String message) {
                observer.update(FlipboardManager.this, CreateAccountMessage.FAILED, new Flap.ErrorData(0, message));
            }
        });
    }

    /**
     * Signs in with the Facebook account the user just connected (its Facebook user id). The
     * observer gets CreateAccountMessage.SUCCEEDED, or FAILED with an error message.
     */
    public final Flap$FlapRequest loginWithFacebook(String facebookUserId, String from, final Observer observer) {
        // Not tracked by trackAccountRequest, and unlike the other sign-ins it sends no
        // FLIPBOARD_ACCOUNT_CREATED; observers only get the UPDATED that activateUser sends.
        return sendAccountRequest("/v1/flipboard/loginWithService", user, new Flap$TypedResultObserver<UserInfo>() {
            @Override
            public void notifySuccess(UserInfo userInfo) {
                if (!userInfo.success) {
                    observer.update(FlipboardManager.this, CreateAccountMessage.FAILED, userInfo.errormessage);
                    return;
                }
                activateUser(userInfo, null);
                observer.update(FlipboardManager.this, CreateAccountMessage.SUCCEEDED, userInfo);
            }

            @Override
            public void notifyFailure(String message) {
                observer.update(FlipboardManager.this, CreateAccountMessage.FAILED, message);
            }
        }, "service", "facebook", "serviceUserid", facebookUserId, "from", from);
    }

    /**
     * Disconnects the user's account of a service: the server forgets it, and its account and
     * private sections are removed here.
     */
    public final void logoutOfService(final String serviceId) {
        // The account is looked up before the request, so the object removed on success is the one
        // linked when the call was made.
        final Account account = user.getAccountForService(serviceId);
        new Flap$ObjectRequest(this, user, true).send(buildUrl("/v1/flipboard/disconnect", user, "service", serviceId), "", new Flap$TypedResultObserver() {
            @Override
            public void notifySuccess(Object result) {
                // Local state changes only after the server confirms; a failure is logged and
                // leaves the account and sections in place.
                if (account != null) {
                    user.removeAccounts(Collections.singletonList(account));
                }
                user.removeSectionsForService(serviceId);
            }

            @Override
            public void notifyFailure(String message) {
                log.warn("disconnecting %s failed: %s", serviceId, message);
            }
        });
    }

    /**
     * Posts a message (with an optional link) to a service through the server, as the user's
     * account of that service.
     */
    public final void compose(String referenceId, String message, String serviceName, List<String> targets, String link, Section section, UsageEvent.SocialActionNavFrom navFrom, final ServiceReloginObserver observer) {
        // With no section or no toc entry, no section id is sent.
        String sectionId = section == null || section.tocSection == null ? null : section.tocSection.remoteid;
        String body = Flap$FlapRequest.formBody("message", message, "service", serviceName, "url", link, "sectionid", sectionId, "oid", referenceId, "target", targets);
        new Flap$ObjectRequest(this, user, true).send(buildUrl("/v1/social/compose", user), body, observer);
    }

    /**
     * Marks the newest notifications as seen: the user's unread count goes to zero.
     */
    public static void processNewItems(Section section, List<FeedItem> items) {
        // A null or empty list changes nothing.
        if (items == null || items.isEmpty()) {
            return;
        }
        // The id of the first item is stored as the last seen notification.
        instance.sharedPreferences.edit().putString("last_seen_notification_id", items.get(0).id).apply();
        User user = instance.user;
        // Observers are told only when the count actually changes.
        if (user.unreadNotificationCount != 0) {
            user.unreadNotificationCount = 0;
            user.notifyObservers(User.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    /**
     * Keeps the notification items on the device, so the drawer shows them at the next start.
     */
    public final void saveNotifications(Section section, List<FeedItem> items) {
        // Serialised on the calling thread, so later changes to the list do not affect what is
        // written; only the file write runs in the background.
        final String json = JsonSerializationWrapper.toJson(items);
        runInBackground("FlipboardManager:saveNotifications", new Runnable() {
            @Override
            public void run() {
                // The file is overwritten on every save.
                File file = new File(appContext.getFilesDir(), "notifications.json");
                try {
                    java.io.OutputStream out = new java.io.FileOutputStream(file);
                    try {
                        out.write(json.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    log.warn("cannot save notifications: %s", e);
                }
            }
        });
    }

    /**
     * True while the user is being replaced or restored from the server (activateUser).
     */
    public static boolean isRestoring() {
        // False before the manager exists.
        return instance != null && instance.restoring;
    }

    /**
     * The topic picker is offered to users who follow nothing yet.
     */
    public final boolean shouldShowTopicPicker() {
        return user.hasNoSections();
    }

    /**
     * The version of the app that was installed first on this device.
     */
    public final String getActivatedVersion() {
        String version = sharedPreferences.getString("activated_version", null);
        // The first call stores the version running at that moment; later calls, even after an
        // upgrade, return that stored value.
        if (version == null) {
            version = FlipboardApplication.getVersionName();
            sharedPreferences.edit().putString("activated_version", version).apply();
        }
        return version;
    }

    /**
     * Experiment 148 changes the discovery tab, which only the tab root screen has.
     */
    public final boolean isExperiment148Eligible() {
        return getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB;
    }

    /**
     * The title of a push notification setting: the string resource "push_setting_KEY" when the
     * app has one, else the key in words.
     */
    public final String getPushNotificationTitle(String setting) {
        // getIdentifier returns 0 when there is no such resource. Example: "breaking_news" uses
        // push_setting_breaking_news when the app has it, else "breaking news".
        int id = appContext.getResources().getIdentifier("push_setting_" + setting, "string", appContext.getPackageName());
        if (id != 0) {
            return appContext.getString(id);
        }
        return setting.replace('_', ' ');
    }

    /**
     * Fills the cover stories with the home feed bundled with the app (asset
     * bundled_home_feed.json), so the first launch shows content before anything is fetched.
     */
    public final void loadBundledHomeFeed() {
        try {
            // The whole asset is read into memory, and the source is closed in the finally even
            // when reading fails.
            okio.BufferedSource in = okio.Okio.buffer(okio.Okio.source(appContext.getAssets().open("bundled_home_feed.json")));
            byte[] bytes;
            try {
                bytes = in.readByteArray();
            } finally {
                in.close();
            }
            FeedItem[] items = JsonSerializationWrapper.fromJson(bytes, FeedItem[].class);
            // Nothing changes when parsing gives null or the user has no cover stories; the array
            // is copied into an ArrayList because Arrays.asList gives a fixed-size list.
            if (items != null && user.coverStories != null) {
                user.coverStories.setItems(new ArrayList<>(java.util.Arrays.asList(items)));
            }
        } catch (IOException e) {
            log.warn("no bundled home feed: %s", e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // strings and urls

    public static long parseVersion(String version) {
        long result = 0;
        if (version == null) {
            return 0;
        }
        // Cuts the string at the first character that is neither a digit nor a dot, then splits it
        // on dots. Example: "4.2.1-beta" gives 4, 2 and 1, plus 0 for the missing fourth part,
        // packed as 4000200010000.
        String[] parts = version.split("[^0-9.]", 2)[0].split("\\.");
        // Each part takes four decimal places, so the ordering holds for parts from 0 to 9999;
        // parts after the fourth are ignored, and empty parts or parts too large for a long count
        // as 0.
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length && parts[i].length() > 0) {
                try {
                    part = Long.parseLong(parts[i]);
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            result = result * 10000 + part;
        }
        return result;
    }

    public final String getVersion() {
        // The override is only set in debuggable builds, from the app_version_value setting read
        // at start-up.
        return appVersionOverride != null ? appVersionOverride : FlipboardApplication.getAppVersion();
    }

    public final String getDeviceName() {
        return FlipboardApplication.getDeviceName();
    }

    public static String getAppName() {
        // Needs the manager to exist.
        return instance.appContext.getApplicationInfo().loadLabel(instance.appContext.getPackageManager()).toString();
    }

    /**
     * Where the app can be downloaded: its store page.
     */
    public final String getDownloadUrl() {
        return "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
    }

    public final String getCountryCode() {
        TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone's network country is preferred; with no telephony service or no network
        // country, the default locale's country is used. Upper-casing uses Locale.US so the result
        // does not change with the device language.
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * The language the server is asked for: Chinese is split into simplified and traditional.
     */
    public static String resolveLanguage(String language, String locale) {
        if ("zh".equals(language)) {
            // Example: ("zh", "zh_TW") and ("zh", "zh_HK") give zh-Hant, and ("zh", "zh_CN") gives
            // zh-Hans; locale must not be null when the language is zh, and other languages pass
            // through.
            return locale.startsWith("zh_TW") || locale.startsWith("zh_HK") ? "zh-Hant" : "zh-Hans";
        }
        return language;
    }

    public static String toSectionId(String id) {
        // Only trims surrounding whitespace, and null stays null.
        return id == null ? null : id.trim();
    }

    /**
     * Resolves a url from the configuration against the server's base url.
     */
    public final String resolveUrl(String url) {
        // Urls that have a scheme are returned unchanged, and null comes back as null.
        if (url == null || Uri.parse(url).getScheme() != null) {
            return url;
        }
        // The base comes from the server_baseurl setting, with the built-in default when it is
        // unset.
        String base = sharedPreferences.getString("server_baseurl", "https://prod.service.example");
        // Exactly one slash ends up between base and path. Example: a base ending in "/" with url
        // "/a.json" drops the url's slash, and a base without one with url "a.json" gets one
        // added.
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return url.startsWith("/") ? base + url : base + "/" + url;
    }

    /**
     * Resolves the site-relative links of html from the configuration against the server.
     */
    public final String resolveHtml(String html) {
        if (html == null) {
            return null;
        }
        // resolveUrl("/") always ends in a slash, and that slash takes the place of each link's
        // leading slash.
        String base = resolveUrl("/");
        // Only double-quoted href and src attributes that start with a slash are changed.
        return html.replace("href=\"/", "href=\"" + base).replace("src=\"/", "src=\"" + base);
    }

    public final Typeface getTypefaceByName(String name) {
        if (name == null) {
            return typeface;
        }
        // Names containing medium get the medium font; any other name makes a new Typeface on
        // every call.
        if (name.contains("medium") || name.contains("Medium")) {
            return mediumFont;
        }
        return Typeface.create(name, Typeface.NORMAL);
    }

    /**
     * Tells the user that the sections could not be loaded.
     */
    public static void showSectionsLoadError() {
        final Context context = instance.appContext;
        // The message is looked up by name, and nothing is shown when the app has no such string;
        // the toast is posted to the main thread, so this may be called from any thread.
        final int message = context.getResources().getIdentifier("sections_load_error", "string", context.getPackageName());
        if (message != 0) {
            instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Tells the user that the server is down for maintenance, with the reason the server gave.
     */
    public final void showMaintenance() {
        // The reason is read once here, and with no reason recorded nothing is shown.
        final String reason = maintenanceReason;
        if (reason != null) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, reason, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Opens the store page of the app, where a newer version can be installed.
     */
    public final void checkForUpdate(Activity activity) {
        // Opens the store page without comparing any versions.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getDownloadUrl()));
        activity.startActivity(intent);
    }
}
