/*
 * Builds one of eight settings pages inside a host activity, picked by the integer section
 * argument, and ties each row to one shared settings file that both the fields and the
 * PreferenceManager point at. onCreate inflates the page's XML, removes rows that do not apply,
 * and calls bindPreference or updateSummary so the rows it touches show their stored state; every
 * summary text is worked out in updateSummary, keyed by preference key. Clicks arrive in
 * onPreferenceTreeClick, which opens dialogs or other screens, and value changes go either to this
 * fragment's onPreferenceChange or to prefChangeListener, which sets summaries and starts restarts
 * or mode changes. The prefsLoaded and fontSizeChanged flags let that listener tell the binding
 * calls made during onCreate apart from real edits. Notification toggles and the content guide
 * observer are kept in fields and settled in onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.EditTextDialogFragment;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.model.UserState$Data;
import flipboard.model.UserState$State;
import flipboard.service.Account;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.HipChatClient;
import flipboard.service.HipChatClient$MessageUserBody;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.RemoteWatchedFile$Observer;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;
import flipboard.util.ObserverAdapter;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.ExceptionHandler;

import org.apache.http.HttpStatus;

import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Default settings fragment which provides shortcuts to the other settings fragments.
 * In practice, most preferences are handled here, except account preferences which are handled by ServiceSettingsActivity
 *
 * Also provides a bunch of developer settings on internal builds, for stuff like overriding servers, configuring logs, wiping hint usage, etc.
 */
public class FLPreferenceFragment extends FLBasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Host activity, taken from getActivity() in onCreate; used to build intents and dialog
     * builders, so it is only valid from onCreate on.
     */
    Context context;
    /**
     * The same object as context, cast in onCreate; the host must be a FlipboardActivity or
     * onCreate throws ClassCastException, and section 3 further requires a SettingsActivity.
     */
    FlipboardActivity activity;
    /**
     * Opened on the same file name that onCreate gives the PreferenceManager, so values written
     * here are the ones inflated preferences read and persist, and the reverse.
     */
    SharedPreferences settings;

    /**
     * Read once when the fragment object is built, so it holds whatever the static instance was at
     * that moment.
     */
    final FlipboardManager flipboardManager = FlipboardManager.instance;

    /**
     * Handle returned by watchRemoteFile for the content guide; kept so the observer can be
     * removed again, both before a new one is registered and in onDestroy.
     */
    RemoteWatchedFile contentGuideFile;
    /**
     * Observer currently registered on contentGuideFile; replaced on every loadContentGuide call
     * and removed by the picker path once it has the data it needs.
     */
    RemoteWatchedFile$Observer contentGuideObserver;

    /**
     * Stays false while onCreate binds rows; bindPreference fires prefChangeListener right away,
     * and this flag keeps those first calls from showing the restart dialog.
     */
    boolean prefsLoaded = false;
    /**
     * Set when the arguments name a row to open at once; several dialogs then set RESULT_OK and
     * finish the host after the user picks a value, so the caller gets control back.
     */
    boolean openedFromDialog = false;
    /**
     * The first pref_font_size call comes from bindPreference in onCreate and only sets this flag;
     * each later call, a real change, restarts the activity so the new scale is drawn.
     */
    boolean fontSizeChanged = false;

    /**
     * Working copy of the push notification flags: filled when the notifications page is built,
     * edited by each checkbox click, and written back only in onDestroy.
     */
    FLObject notificationSettings;
    /**
     * Set by any notification checkbox click; onDestroy pushes notificationSettings to the user
     * only when this is true, so opening and closing the page without a click sends nothing.
     */
    boolean notificationsChanged;
    /**
     * True when the runtime's maximum heap is above 63 * 1024 * 1024 = 66,060,288 bytes; a 64 MiB
     * heap gives true, a 48 MiB heap false. It sets the GIF animation default and whether that
     * switch is shown.
     */
    public static final boolean largeHeap = Runtime.getRuntime().maxMemory() > 63 * 1024 * 1024;

    /**
     * Process-wide and not persisted: set from the section template dialog and read back for its
     * summary, so it outlives this fragment but not the process.
     */
    public static SectionPageTemplate forcedSectionTemplate;

    /**
     * Builds a per-prefix, per-type key; for example ("abc", "top") gives
     * "pref_key_abc_feed_shown_top".
     */
    public static String feedShownKey(String cdnPrefix, String feedType) {
        return String.format("pref_key_%s_feed_shown_%s", cdnPrefix, feedType);
    }

    /**
     * Packs the two arguments onCreate reads: the section number picks the XML page, and the
     * dialog key, which may be null, names a row whose click is run as soon as the page is built.
     */
    public static FLPreferenceFragment newInstance(int section, String dialog) {
        FLPreferenceFragment pf = new FLPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", section);
        args.putString("pref_dialog", dialog);
        pf.setArguments(args);
        return pf;
    }

    /**
     * Builds the page for the requested section and, for some sections, seeds defaults before
     * binding. Binding and summaries must come after addPreferencesFromResource, since
     * findPreference only sees inflated rows. Once every row is set up, prefsLoaded is raised and
     * the optional dialog row is clicked by code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        activity = (FlipboardActivity) context;
        settings = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // Must run before addPreferencesFromResource so the inflated rows read and persist values
        // in the same file as the settings field.
        getPreferenceManager().setSharedPreferencesName("flipboard_settings");

        Bundle args = getArguments();
        int prefSection = args.getInt("pref_section_key");
        String dialogKey = args.getString("pref_dialog");
        // Section numbers 0 to 7 each inflate one XML page; any other value inflates nothing and
        // leaves the screen empty.
        switch (prefSection) {
            case 0:
                addPreferencesFromResource(R.xml.settings_general);
                Preference p;
                // The general page removes rows from its account category depending on whether the
                // user has a main account, so only one pair of account rows stays visible.
                PreferenceCategory account = (PreferenceCategory) findPreference("pref_cat_general");
                p = findPreference("pref_about");
                updateSummary(p);
                p.setIntent(new Intent(context, AboutActivity.class));
                Preference editProfile = findPreference("pref_edit_profile");
                Preference signUp = findPreference("pref_sign_up");
                Preference signIn = findPreference("pref_sign_in");
                Preference signOut = findPreference("pref_sign_out");
                // Without a main account the sign-up and sign-in rows remain and get intents,
                // which the platform launches because onPreferenceTreeClick returns false for
                // those keys; with an account, edit-profile and sign-out remain instead.
                if (flipboardManager.user.isFlipboardAccountMissing()) {
                    account.removePreference(editProfile);
                    account.removePreference(signOut);
                    signUp.setIntent(new Intent(context, CreateAccountActivity.class).putExtra("extra_nav_from", "settings"));
                    signIn.setIntent(new Intent(context, LoginActivity.class));
                } else {
                    account.removePreference(signUp);
                    account.removePreference(signIn);
                }
                // The web login authorization row is dropped unless authorization code capture is
                // enabled; its click is handled in onPreferenceTreeClick.
                if (!FlipboardAuthenticatorFragment.isAuthorizationCodeCaptureEnabled()) {
                    account.removePreference(findPreference("pref_authorize_web_login"));
                }

                PreferenceCategory options = (PreferenceCategory) findPreference("pref_cat_options");
                // The read-later row gets both a summary listing connected services and an intent;
                // its click is not handled in the switch, so the intent opens the screen.
                p = findPreference("pref_read_later");
                updateSummary(p);
                p.setIntent(new Intent(context, ReadLaterActivity.class));
                p = findPreference("pref_blocked_users");
                p.setIntent(new Intent(context, ManageBlockedUsersActivity.class));
                // China builds lose the content guide row entirely; other builds start loading the
                // guide without the picker, only to fill in the row's summary once the data
                // arrives.
                if (FlipboardManager.isChinaBuild) {
                    options.removePreference(findPreference("pref_international_content_guides"));
                } else {
                    loadContentGuide(false);
                }

                // Binding fires prefChangeListener with the stored value, which sets the summary
                // and applies the font scale; fontSizeChanged is still false then, so no restart
                // happens here.
                bindPreference(findPreference("pref_font_size"));
                updateSummary(findPreference("pref_muted_sources"));

                Preference widgetUpdates = findPreference("pref_widget_updates");
                updateSummary(widgetUpdates);

                Preference pref = findPreference("pref_reduce_data");
                updateSummary(pref);

                ListPreference appModePref = (ListPreference) findPreference("pref_app_mode");
                // The app mode list is shown only when the showAppMode flag is set in settings;
                // otherwise it is removed before it could ever be bound.
                if (settings.getBoolean("showAppMode", false)) {
                    bindPreference(appModePref);
                } else {
                    options.removePreference(appModePref);
                }

                pref = findPreference("pref_content_cache");
                updateSummary(pref);

                // Adds one row per connected service that has a matching settings class, or
                // removes the whole account category when none qualify.
                addAccountPrefs();

                // Internal builds keep the internal category but disable rows with nothing behind
                // them; labKeys holds three keys, so labs stays enabled, while experimentKeys is
                // empty, so the experiments row is disabled on every internal build.
                if (flipboardManager.isInternalBuild) {
                    if (labKeys.length == 0) {
                        Preference labs = findPreference("pref_key_labs");
                        labs.setEnabled(false);
                        labs.setSummary("No labs available right now");
                    }
                    if (experimentKeys.length == 0) {
                        Preference experiments = findPreference("pref_key_experiments");
                        experiments.setEnabled(false);
                        experiments.setSummary("No experiments available right now");
                    }
                } else {
                    // Builds that are not internal remove the whole internal category from the
                    // root screen rather than single rows.
                    PreferenceScreen ps = (PreferenceScreen) findPreference("preference_screen_general");
                    PreferenceCategory cat = (PreferenceCategory) findPreference("pref_cat_internal");
                    ps.removePreference(cat);
                }
                break;
            case 1:
                addPreferencesFromResource(R.xml.settings_notifications);
                // The notification rows are not in the XML; they are built from the server config
                // list at run time.
                addNotificationPrefs();
                break;
            case 2:
                addPreferencesFromResource(R.xml.settings_advanced);

                // The advanced page sets the GIF default and the fullscreen listener, and always
                // removes the offline fetch row.
                PreferenceCategory cat = (PreferenceCategory) findPreference("pref_cat_advanced");
                Preference animate = findPreference("animate_gifs");
                // The default has to be set before the preference may be removed, so it matches
                // the heap size even when it is hidden. The switch is bound already: it is set
                // to the default, as the image views read it, until the user chooses.
                animate.setDefaultValue(largeHeap);
                // Only when nothing is stored yet is the box ticked to match the heap; a stored
                // choice is left as the user set it.
                if (!settings.contains("animate_gifs")) {
                    ((CheckBoxPreference) animate).setChecked(largeHeap);
                }
                // The switch is hidden on small heaps, but the default above has already been
                // applied to it.
                if (!largeHeap) {
                    cat.removePreference(animate);
                }
                Preference fullscreen = findPreference("fullscreen");
                // Routed to this fragment's onPreferenceChange, which applies or clears the window
                // fullscreen flag at once.
                fullscreen.setOnPreferenceChangeListener(this);
                cat.removePreference(findPreference("pref_fetch_for_offline"));
                break;
            case 3:
                addPreferencesFromResource(R.xml.settings_content_cache);
                // Shows three cache figures: the tracked cache size, the tracked item count, and
                // the on-disk folder size added to the tracked size. For example a 10 MB cache and
                // a 5 MB folder give 10 MB, the count, and 15 MB.
                p = findPreference("pref_content_cache_status");
                File cacheDirectory = DownloadManager.instance.cacheDirectory;
                long cacheSize = DownloadManager.instance.cacheSize;
                String cacheSizeString = JavaUtil.formatBytes(cacheSize);
                String cacheCount = String.valueOf(DownloadManager.instance.cacheCount);
                long tempSize = 0;
                // If measuring the folder fails, the exception is saved and tempSize stays 0, so
                // the third figure equals the tracked cache size.
                try {
                    tempSize = AndroidUtil.getFolderSize(cacheDirectory);
                } catch (Exception e) {
                    ExceptionHandler.saveException(e, new FlCrashListener());
                }
                String tempSizeString = JavaUtil.formatBytes(tempSize + cacheSize);
                p.setSummary(Format.format(getString(R.string.cache_status_fmt), cacheSizeString, cacheCount, tempSizeString));
                bindPreference(findPreference("cache_location"));
                bindPreference(findPreference("cache_size"));

                // The content cache page sets these fields on its host, which must be a
                // SettingsActivity; any other host makes this cast throw.
                SettingsActivity settingsActivity = (SettingsActivity) activity;
                settingsActivity.mode = 2;
                settingsActivity.selectedTab = -1;
                settingsActivity.hasFooter = true;
                break;
            case 4:
                // The developer page stores a default for each string row when the key is absent,
                // so the bind that follows shows a real value instead of an empty summary.
                addPreferencesFromResource(R.xml.settings_developer);
                p = findPreference("server_baseurl");
                if (!settings.contains("server_baseurl")) {
                    settings.edit().putString("server_baseurl", "https://main.api.example").apply();
                }
                bindPreference(p);

                p = findPreference("app_version_value");
                if (!settings.contains("app_version_value")) {
                    // Seeded with the real version name, the same value the app version dialog
                    // writes back on reset.
                    settings.edit().putString("app_version_value", appVersion).apply();
                }
                bindPreference(p);

                p = findPreference("flipmag_proxy_server");
                if (!settings.contains("flipmag_proxy_server")) {
                    settings.edit().putString("flipmag_proxy_server", "http://static.example/proxy-test/proxy").apply();
                }
                bindPreference(p);

                p = findPreference("adserver_baseurl");
                if (!settings.contains("adserver_baseurl")) {
                    // The ad server default depends on the build type, as defaultAdServerUrl
                    // chooses.
                    settings.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
                }
                bindPreference(p);

                p = findPreference("locale_override");
                // These three rows are not bound; their summaries are read from settings and
                // refreshed by their own dialogs through refreshPreference.
                updateSummary(p);

                p = findPreference("location_override");
                updateSummary(p);

                p = findPreference("override_rss_html");
                updateSummary(p);

                p = findPreference("pref_app_mode");
                // Bound here too, so picking an app mode on the developer page runs the same
                // orientation and tablet mode handling as on the general page.
                bindPreference(p);

                p = findPreference("pref_key_text_override");
                bindPreference(p);

                p = findPreference("pref_key_flip_orientation");
                bindPreference(p);
                // Shows whether a section template is forced; the value lives only in the static
                // field, not in settings.
                updateSummary(findPreference("pref_key_force_section_template"));

                PreferenceCategory general = (PreferenceCategory) findPreference("pref_cat_general");
                Preference leak = findPreference("pref_key_enable_leak_canary");
                // The leak detection row is removed from this page, so its case in
                // onPreferenceChange is not reached from this screen.
                general.removePreference(leak);
                break;
            case 5:
                addPreferencesFromResource(R.xml.settings_labs);
                // The toolbar lab row opens a test screen through its intent; no click case
                // handles it, so the platform starts the intent.
                findPreference("pref_key_toolbar_lab").setIntent(new Intent(activity, TestActivity.class));
                break;
            case 6:
                addPreferencesFromResource(R.xml.settings_logs);
                // Log rows are built from the loggers registered at this moment; one checkbox per
                // logger name.
                addLogPrefs();
                break;
            case 7:
                addPreferencesFromResource(R.xml.settings_experiments);
                p = findPreference("pref_key_enable_conversations");
                // Routed to prefChangeListener, which offers a restart once loading is done.
                p.setOnPreferenceChangeListener(prefChangeListener);
                break;
        }

        // Raised only after every bind call above has run, so restart prompts in
        // prefChangeListener answer only later user changes.
        prefsLoaded = true;
        // When a row key was passed, its click is run by code so its dialog opens at once; a row
        // missing from this page is skipped. This direct call runs only the switch in
        // onPreferenceTreeClick, so a row that relies on an intent opens nothing here.
        if (dialogKey != null) {
            openedFromDialog = true;
            Preference p = findPreference(dialogKey);
            if (p != null) {
                onPreferenceTreeClick(getPreferenceScreen(), p);
            }
        }
    }

    /**
     * The version row is refreshed on every resume; only pages that contain it get a non-null row
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Preference about = findPreference("pref_about");
        if (about != null) {
            updateSummary(about);
        }
    }

    /**
     * Tears down what onCreate set up: the content guide observer is removed so a late load cannot
     * touch a dead fragment, and changed notification flags are sent once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentGuideFile != null && contentGuideObserver != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
            contentGuideFile = null;
            contentGuideObserver = null;
        }

        if (notificationsChanged) {
            flipboardManager.user.setPushNotificationSettings(notificationSettings);
        }
    }

    /**
     * Logs entry to the page, then builds one non-persistent checkbox per key in the server
     * config, ticked from the user's current flags. A null config list leaves the category empty.
     */
    private void addNotificationPrefs() {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "notification_settings")
                .submit();
        notificationSettings = flipboardManager.user.getPushNotificationSettings();
        // A user with no stored flags gets an empty object, so clicks still have somewhere to
        // record their changes.
        if (notificationSettings == null) {
            notificationSettings = new FLObject();
        }
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_cat_notifications");
        // This local list shadows the settings field for the rest of the method.
        List<String> settings = flipboardManager.getConfig().PushNotificationSettings;
        if (settings != null) {
            for (String setting : settings) {
                FLCheckBoxPreference pref = new FLCheckBoxPreference(context);
                // Not persistent, so the checkbox state is never written to the settings file; the
                // only record is notificationSettings, pushed in onDestroy.
                pref.setPersistent(false);
                pref.setKey(setting);
                pref.setTitle(flipboardManager.getPushNotificationTitle(setting));
                pref.setChecked(notificationSettings.getBoolean(setting));
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        CheckBoxPreference p = (CheckBoxPreference) preference;
                        // The new value is the inverse of the stored value. When the key has no
                        // stored value, the checkbox's state before this click (the box has
                        // already toggled) is used instead.
                        boolean newValue = !notificationSettings.getBoolean(p.getKey(), !p.isChecked());
                        // The flag goes into the working copy only; nothing is sent until
                        // onDestroy sees notificationsChanged.
                        notificationSettings.set(p.getKey(), newValue);
                        notificationsChanged = true;
                        // The usage type comes from the row title, lower-cased in the default
                        // locale with spaces turned to underscores; a title "Top Stories" becomes
                        // "top_stories".
                        String type = p.getTitle().toString().toLowerCase().replaceAll(" ", "_");
                        // isChecked already reflects the toggled state here, so a box that is now
                        // ticked reports a subscribe event.
                        UsageEvent.create(p.isChecked() ? UsageEvent.EventAction.subscribe : UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.push_message)
                                .set(UsageEvent.CommonEventData.type, type)
                                .submit();
                        // Returning true consumes the click, so onPreferenceTreeClick is not
                        // called for these rows.
                        return true;
                    }
                });
                category.addPreference(pref);
            }
        }
    }

    /**
     * Makes two passes over the configured services. The first keeps a service only when the user
     * has an account for it and a class named from its id exists; the second adds a row for each
     * kept service except the one with id "flipboard". No kept services removes the category.
     */
    private void addAccountPrefs() {
        PreferenceCategory account = (PreferenceCategory) findPreference("pref_cat_account_settings");
        List<ConfigService> services = null;
        for (ConfigService service : flipboardManager.getConfigServices()) {
            // Upper-cases the first letter of the id, so id "abc" gives "flipboard.settings.Abc";
            // the id must be non-empty, since substring(0, 1) throws on an empty string.
            String id = Format.format("flipboard.settings.%s%s", service.id.substring(0, 1).toUpperCase(), service.id.substring(1));
            // only the services the user has an account with have account settings
            if (flipboardManager.user.getAccountForService(service.id) == null) {
                continue;
            }
            try {
                // Only checks that the class can be loaded; an id with no matching class is
                // silently skipped.
                Class.forName(id);
                if (services == null) {
                    services = new ArrayList<ConfigService>();
                }
                services.add(service);
            } catch (ClassNotFoundException ignored) {
                // no class, so, nothing to add
            }
        }
        // A null list means the first pass kept nothing, so the category is taken off the root
        // screen.
        if (services == null || services.isEmpty()) {
            PreferenceScreen ps = (PreferenceScreen) findPreference("preference_screen_general");
            ps.removePreference(account);
        } else {
            for (ConfigService service : services) {
                if ("flipboard".equals(service.id)) {
                    continue;
                }
                // Never null here, because the first pass kept only services with an account.
                final Account acct = flipboardManager.user.getAccountForService(service.id);
                final ConfigService cs = service;

                // These rows get no key; their click listener returns true, so the click is
                // consumed before it reaches the key switch in onPreferenceTreeClick.
                FLPreference pref = new FLPreference(context);
                pref.setPersistent(false);
                pref.setTitle(service.getName());
                pref.setSummary(acct.profile.screenname);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Passes name, image, screen name and service id so the service settings
                        // screen can show the account without looking it up again.
                        Intent i = new Intent(activity, ServiceSettingsActivity.class);
                        i.putExtra("account_name", cs.getName());
                        i.putExtra("account_image", acct.profile.getProfileImage());
                        i.putExtra("account_username", acct.profile.screenname);
                        i.putExtra("account_id", cs.id);
                        activity.startActivityForResult(i, 10);
                        return true;
                    }
                });
                // The icon is loaded from the service's icon URL.
                pref.setIcon(new UrlDrawable(service.getIcon()));
                account.addPreference(pref);
            }
        }
    }

    /**
     * Each logger gets a checkbox keyed "pref_key_log_" plus its name and ticked from the logger's
     * current state; changes reach onPreferenceChange, which enables or disables the logger named
     * by the row title.
     */
    private void addLogPrefs() {
        PreferenceCategory category = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
        List<String> loggerNames = Log.getLoggerNames();
        for (String name : loggerNames) {
            FLCheckBoxPreference pref = new FLCheckBoxPreference(context);
            pref.setKey("pref_key_log_" + name);
            pref.setTitle(name);
            pref.setChecked(Log.getLogger(name).enabled);
            pref.setOnPreferenceChangeListener(this);
            category.addPreference(pref);
        }
    }

    /**
     * The key must belong to a row on the current page; findPreference returns null otherwise and
     * updateSummary would then fail on it.
     */
    private void refreshPreference(String key) {
        updateSummary(findPreference(key));
    }

    /**
     * Sets a row's summary from live state according to its key; keys not listed leave the summary
     * unchanged. The row must have a non-null key, as switching on a null string throws.
     */
    private void updateSummary(Preference preference) {
        String key = preference.getKey();
        switch (key) {
            case "pref_widget_updates":
                long updateTimerInterval = FlipboardWidgetManager.getInstance().getUpdateIntervalMs();
                // Above 36,000,000 ms (10 hours) shows the never text, 1 ms up to 10 hours shows
                // the hours text, and 0 or less shows manual; for example 3,600,000 gives the
                // hours text and -1 gives manual.
                if (updateTimerInterval > 36000000L) {
                    preference.setSummary(getResources().getString(R.string.widget_update_pref_value_never));
                } else if (updateTimerInterval > 0) {
                    preference.setSummary(getResources().getString(R.string.widget_update_pref_value_hours));
                } else {
                    preference.setSummary(getResources().getString(R.string.widget_update_pref_value_manual));
                }
                break;
            case "pref_read_later":
                // Get summary of ReadLater accounts
                User user = flipboardManager.user;
                // Joins the names of read-later services the user has an account for, for example
                // "A, B"; with none connected the not-connected text is used.
                StringBuilder services = new StringBuilder();
                for (ConfigService service : flipboardManager.readLaterServices) {
                    if (user.getAccountForService(service.id) != null) {
                        if (services.length() > 0) {
                            services.append(", ");
                        }
                        services.append(service.getName());
                    }
                }
                if (services.length() == 0) {
                    services.append(getResources().getString(R.string.read_later_account_not_connected));
                }
                preference.setSummary(services.toString());
                break;
            case "pref_about": {
                // Formats the label, the version name and the build number, giving text such as
                // "Version 1.0, 42".
                String aboutSummary = Format.format("%s %s, %d", getString(R.string.flipboard_version), FlipboardApplication.getAppVersion(), FlipboardApplication.getBuildNumber());
                preference.setSummary(aboutSummary);
                break;
            }
            case "pref_international_content_guides": {
                // Uses the current edition's display name when an edition is set, otherwise the
                // automatic text.
                preference.setSummary(flipboardManager.currentContentGuideEdition != null ? flipboardManager.currentContentGuideEdition.displayName : getResources().getString(R.string.international_content_guides_auto));
                break;
            }
            case "pref_content_cache": {
                // Defaults are "external" and "128MB"; any location other than "external" is shown
                // as internal. Stored "internal" and "256MB" give the internal text followed by ",
                // 256MB".
                String location = settings.getString("cache_location", "external");
                String size = settings.getString("cache_size", "128MB");
                String text;
                if ("external".equals(location)) {
                    text = getResources().getString(R.string.cache_info_external);
                } else {
                    text = getResources().getString(R.string.cache_info_internal);
                }
                preference.setSummary(text + ", " + size);
                break;
            }
            case "pref_muted_sources": {
                int count = 0;
                // Adds up muted authors, authors muted for the default section, and muted domains;
                // with no data the count stays 0.
                UserState userState = flipboardManager.user.copyUserState();
                UserState$State state = userState.state;
                UserState$Data data = state.data;
                if (data != null) {
                    if (data.mutedAuthors != null) {
                        count += data.mutedAuthors.size();
                    }
                    if (data.mutedAuthorsForSectionIdentifiers != null) {
                        List<UserState.MutedAuthor> authors = data.mutedAuthorsForSectionIdentifiers.get(Section.defaultSectionIdentifier);
                        if (authors != null) {
                            count += authors.size();
                        }
                    }
                    // Unlike the two lists above, this list is not null-checked, so whenever data
                    // is present it must be non-null.
                    count += data.mutedSourceDomains.size();
                }
                // A count of 1 uses the singular format and more than 1 the plural format; 0 uses
                // the empty text. For example 2 authors plus 1 domain gives 3 with the plural
                // format.
                String muted = count > 0 ? Format.format(getResources().getString(count == 1 ? R.string.muted_sources_value_one : R.string.muted_sources_value_many), count) : getResources().getString(R.string.muted_sources_value_empty);
                preference.setSummary(muted);
                break;
            }
            case "pref_reduce_data": {
                String value = null;
                String mobileDataSetting = NetworkManager.instance.mobileDataSetting;
                // The mobile data setting must not be null, since a string switch throws on null;
                // a value outside the three cases leaves value null and clears the summary.
                switch (mobileDataSetting) {
                    case "disabled":
                        if (FlipboardManager.isChinaBuild) {
                            value = getString(R.string.reduction_disabled_china);
                        } else {
                            value = getString(R.string.reduction_disabled);
                        }
                        break;
                    case "ondemand":
                        value = getString(R.string.reduction_ondemand);
                        break;
                    case "enabled":
                        value = getString(R.string.reduction_enabled);
                        break;
                }
                preference.setSummary(value);
                break;
            }
            case "locale_override":
                // Falls back to the first locale option's label when no override is stored.
                String locale = settings.getString("locale_override", "System Provided");
                preference.setSummary(locale);
                break;
            case "location_override":
                String location = settings.getString("location_override", null);
                // Any stored value is shown as the second location option, since the location
                // dialog only ever stores one value.
                preference.setSummary(location == null ? "Disabled" : "China");
                break;
            case "override_rss_html": {
                // The summary shows the stored override or, failing that, the config's template
                // URL, or a local URL when the config has none.
                String defaultValue = flipboardManager.getConfig().FeedTemplateHTMLURLString != null ? flipboardManager.getConfig().FeedTemplateHTMLURLString : "http://localhost/template.html";
                String override = settings.getString("override_rss_html", defaultValue);
                preference.setSummary(override);
                break;
            }
            case "pref_key_force_section_template":
                // Reads the static field, so the summary reflects a choice made on any instance of
                // this page in the process.
                String str = forcedSectionTemplate == null ? "Not forced" : forcedSectionTemplate.name;
                preference.setSummary(str);
                break;
        }
    }

    /**
     * Runs the action for a clicked row by its key. It returns true only for keys it fully
     * handles; a false return lets the platform go on with its own handling, such as starting the
     * intent set on the row in onCreate. Calling it directly, as onCreate does, runs only this
     * switch.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        boolean didHandleClickEvent = false;
        String key = preference.getKey();
        // Rows with their own click listener that returns true never get here; the key must be
        // non-null for the switch.
        switch (key) {
            case "pref_sign_out":
                new FLAlertDialog$Builder(context).setTitle(Format.format(getString(R.string.sign_out_fmt), "Example App")).setPositiveButton(R.string.sign_out_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only from the dialog's positive button; the neutral button closes
                        // the dialog without signing out.
                        flipboardManager.signOut(activity);
                    }
                }).setNeutralButton(R.string.cancel, null).setMessage(R.string.sign_out_subhead).create();
                didHandleClickEvent = true;
                break;
            case "pref_edit_profile":
                startActivityForResult(new Intent(context, UpdateAccountActivity.class), 7747);
                didHandleClickEvent = true;
                break;
            case "pref_international_content_guides":
                // Loads the guide with the picker shown, replacing the observer registered when
                // the page was built.
                loadContentGuide(true);
                didHandleClickEvent = true;
                break;
            case "pref_key_crash":
                // Throws from inside the click handler on purpose, so the exception propagates up
                // the main thread.
                throw new RuntimeException("Test crash");
            // Where the default label sits does not change how a Java switch picks its case; every
            // key not listed below also falls here.
            default:
                break;
            case "pref_help": {
                HelpshiftHelper.showHelp((Activity) activity, (String) null);
                didHandleClickEvent = true;
                break;
            }
            case "pref_key_update_prompt": {
                // Not marked handled, so the method returns false after starting the update check.
                flipboardManager.checkForUpdate((Activity) activity);
                break;
            }
            case "pref_key_force_section_template":
                showSectionTemplateDialog();
                break;
            case "pref_key_wipe_hints_usage":
                // Reports how many cached hint keys were cleared in a toast, for example "Removed
                // 3 cached events".
                int count = HintManager.instance.clearCachedKeys();
                activity.getToast().show(R.drawable.action_bar_done, Format.format("Removed %d cached events", count));
                break;
            case "pref_notification_settings":
                // The numbers passed to openSettings here and below line up with the section cases
                // in onCreate: 1 notifications, 2 advanced, 4 developer, 5 labs, 6 logs, 7
                // experiments.
                ActivityUtil.openSettings(context, 1);
                didHandleClickEvent = true;
                break;
            case "pref_authorize_web_login":
                ActivityUtil.openWebLoginAuthorization((Context) activity, (Uri) null);
                didHandleClickEvent = true;
                break;
            case "pref_advanced":
                ActivityUtil.openSettings(context, 2);
                didHandleClickEvent = true;
                break;
            case "pref_content_cache":
                // request 2 refreshes this row's summary when the cache page closes
                startActivityForResult(new Intent(context, SettingsActivity.class).putExtra("pref_section_key", 3), 2);
                didHandleClickEvent = true;
                break;
            case "pref_fetch_for_offline":
                // Starts a sync over the user's sections; the row is removed on the advanced page,
                // so this case only runs from a page that still has it.
                new SyncJob(activity, flipboardManager.user.sections).start();
                break;
            case "pref_content_cache_clear":
                new FLAlertDialog$Builder(context).setTitle(R.string.content_cache_clear_title).setMessage(R.string.content_cache_clear_message).setNeutralButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cache is only switched off here; the restart dialog then lets the
                        // user restart the app.
                        DownloadManager.instance.setEnabled(false);
                        showRestartDialog();
                    }
                }).create();
                didHandleClickEvent = true;
                break;
            case "pref_muted_sources":
                // Request code 4 makes onActivityResult refresh the muted count when that screen
                // returns.
                startActivityForResult(new Intent(context, MuteActivity.class), 4);
                didHandleClickEvent = true;
                break;
            case "pref_key_labs":
                ActivityUtil.openSettings(context, 5);
                break;
            case "pref_key_experiments":
                ActivityUtil.openSettings(context, 7);
                break;
            case "pref_tools":
                ActivityUtil.openSettings(context, 4);
                break;
            case "pref_key_configure_logs":
                ActivityUtil.openSettings(context, 6);
                break;
            case "pref_key_requests_log":
                startActivity(GenericFragmentActivity.createIntent(context, "Request Log", 3));
                break;
            case "pref_widget_updates":
                // With widgets disabled, nothing opens and false is returned.
                if (flipboardManager.widgetsDisabled) {
                    break;
                }
                final FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
                int currentSelection;
                long updateIntervalMs = instance.getUpdateIntervalMs();
                // Maps the current interval to a dialog row: a negative value or 1 to 7,199,999 ms
                // selects row 1, 0 selects row 0, and 7,200,000 ms or more selects row 2. For
                // example 3,600,000 gives 1 and 43,200,000 gives 2.
                if (updateIntervalMs < 0) {
                    currentSelection = 1;
                } else if (updateIntervalMs == 0) {
                    currentSelection = 0;
                } else if (updateIntervalMs > 0 && updateIntervalMs < 7200000) {
                    currentSelection = 1;
                } else {
                    currentSelection = 2;
                }

                FLAlertDialog$Builder builder = new FLAlertDialog$Builder(context).setTitle(R.string.widget_update_pref_title);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Row indexes map to intervals in the same order as the selection above: 0
                        // manual, 1 one hour, 2 twelve hours.
                        long interval = 0;
                        switch (i) {
                            case 0:
                                interval = 0;   // Manual
                                break;
                            case 1:
                                interval = 3600000; // 1 hour
                                break;
                            case 2:
                                interval = 43200000; // 12 hours
                                break;
                        }

                        // Applies the interval first so the refreshed summary reads the new value.
                        instance.setUpdateInterval(interval, true);

                        refreshPreference("pref_widget_updates");

                        // When the page was opened only to show this dialog, the host closes with
                        // RESULT_OK right after the choice.
                        if (openedFromDialog) {
                            activity.setResult(FragmentActivity.RESULT_OK);
                            activity.finish();
                        }
                    }
                };

                builder.setSingleChoiceItems(builder.context.getResources().getTextArray(R.array.widget_update_pref_modes), currentSelection, onClickListener).create();

                break;
            case "pref_reduce_data":
                // China builds use their own option labels, but the row order is the same, so the
                // index mapping below holds for both arrays.
                final String[] choices = FlipboardManager.isChinaBuild ?
                        getResources().getStringArray(R.array.pref_reduce_data_options_china) :
                        getResources().getStringArray(R.array.pref_reduce_data_options);
                // Rows are ordered enabled, ondemand, disabled, the reverse of the summary switch
                // order; a setting outside the three leaves -1, so no row starts checked.
                int selection = -1;
                String mobileDataSetting = NetworkManager.instance.mobileDataSetting;
                switch (mobileDataSetting) {
                    case "disabled":
                        selection = 2;
                        break;
                    case "ondemand":
                        selection = 1;
                        break;
                    case "enabled":
                        selection = 0;
                        break;
                }
                new FLAlertDialog$Builder(context).setTitle(R.string.pref_reduce_data_dialog_title)
                        .setSingleChoiceItems(choices, selection, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clicking a row applies the policy at once; the dialog has no
                                // separate save button.
                                switch (which) {
                                    case 0:
                                        NetworkManager.instance.setMobileDataPolicy("enabled");
                                        break;
                                    case 1:
                                        NetworkManager.instance.setMobileDataPolicy("ondemand");
                                        break;
                                    case 2:
                                        NetworkManager.instance.setMobileDataPolicy("disabled");
                                        break;
                                    default:
                                        break;
                                }
                                // Refreshes the row and, when the page was opened only for this
                                // dialog, finishes the host with RESULT_OK.
                                refreshPreference("pref_reduce_data");
                                if (openedFromDialog) {
                                    activity.setResult(FragmentActivity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        }).create();
                break;
            case "pref_key_changelog":
                // Shows a bundled changelog page inside a dialog with a single Done button.
                WebView webView = new WebView(activity);
                webView.loadUrl("file:///android_asset/changelog.html");
                new FLAlertDialog$Builder(activity).setTitle("Changelog")
                        .setView(webView)
                        .setPositiveButton("Done", null)
                        .create();
                break;
            case "server_baseurl":
                showServerUrlDialog();
                break;
            case "app_version_value": {
                // The edit box allows only digits and dots. It is prefilled from the stored
                // value's leading digits, and the stored value's trailing "-..." part is kept so
                // it can be put back on save.
                View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                editText.setHint(R.string.edittext_hint_app_version);
                editText.setRawInputType(Configuration.KEYBOARD_12KEY);
                editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                String appVersionOverride = appVersion;
                String buildNumberSuffixVersion = "";
                // If the stored value does not match the pattern, the box stays empty and the
                // suffix stays "".
                Matcher matcher = versionPattern.matcher(settings.getString("app_version_value", appVersionOverride));
                if (matcher.matches()) {
                    appVersionOverride = matcher.group(1);
                    editText.setText(appVersionOverride);
                    editText.setSelection(appVersionOverride.length());
                    // For a stored "1.0-override-5", group 1 is "1.0", group 2 "-override" and
                    // group 3 "-5", so "-5" is kept as the suffix.
                    buildNumberSuffixVersion = matcher.group(3) != null ? matcher.group(3) : "";
                }
                final String buildNumberSuffixVersionF = buildNumberSuffixVersion;
                new FLAlertDialog$Builder(context).setTitle(R.string.app_version_dialog_title).setView(view).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces are stripped; typing the base version stores the real version
                        // name, while anything else stores the typed text plus "-override" plus
                        // the kept suffix, such as "1.1-override-5".
                        String text = editText.getText().toString().trim().replace(" ", "");
                        if (baseVersion.equals(text)) {
                            settings.edit().putString("app_version_value", appVersion).apply();
                            // Calls the listener by hand so the row summary shows the value just
                            // written.
                            prefChangeListener.onPreferenceChange(findPreference("app_version_value"), appVersion);

                            //"Reset" userAgent and flipboardConfig
                            FlipboardApplication.instance.userAgent = null;
                            FlipboardManager.instance.cachedConfig = null;
                        } else {
                            settings.edit().putString("app_version_value", text + "-override" + buildNumberSuffixVersionF).apply();
                            prefChangeListener.onPreferenceChange(findPreference("app_version_value"), text + "-override" + buildNumberSuffixVersionF);

                            //"Reset" userAgent and flipboardConfig
                            FlipboardApplication.instance.userAgent = null;
                            FlipboardManager.instance.cachedConfig = null;
                        }
                    }
                }).setNeutralButton(R.string.cancel, null).setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settings.edit().putString("app_version_value", appVersion).apply();
                        prefChangeListener.onPreferenceChange(findPreference("app_version_value"), appVersion);

                        //"Reset" userAgent and flipboardConfig
                        FlipboardApplication.instance.userAgent = null;
                        FlipboardManager.instance.cachedConfig = null;
                    }
                }).setAccentColor().create();
                break;
            }
            case "flipmag_proxy_server": {
                // Edits the proxy URL in a multi-line URI field, prefilled with the stored value
                // or the default.
                View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                editText.setHint(R.string.edittext_hint_flipmag_proxy_server);
                editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

                editText.setText(settings.getString("flipmag_proxy_server", "http://static.example/proxy-test/proxy"));
                new FLAlertDialog$Builder(context).setTitle(R.string.flipmag_proxy_server_dialog_title).setView(view).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Spaces are stripped before saving, and the listener call updates the
                        // summary at once.
                        String text = editText.getText().toString().trim().replace(" ", "");
                        settings.edit().putString("flipmag_proxy_server", text).apply();
                        prefChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), text);
                    }
                }).setNeutralButton(R.string.cancel, null).setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reset writes the same default that onCreate seeds when the key is
                        // absent.
                        settings.edit().putString("flipmag_proxy_server", "http://static.example/proxy-test/proxy").apply();
                        prefChangeListener.onPreferenceChange(findPreference("flipmag_proxy_server"), "http://static.example/proxy-test/proxy");
                    }
                }).setAccentColor().create();
                break;
            }
            case "adserver_baseurl":
                showAdServerUrlDialog();
                break;
            case "locale_override":
                showLocaleDialog();
                break;
            case "location_override": {
                // The initial row is taken from the network manager's live field rather than
                // settings: null is row 0, any value row 1.
                int option = NetworkManager.instance.locationOverride == null ? 0 : 1;
                new FLAlertDialog$Builder(context).setTitle(R.string.location_override_dialog_title)
                        .setSingleChoiceItems(locationOptions, option, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // Row 0 removes the key and clears the live field; any other
                                    // row stores one fixed value in both places, so the change
                                    // takes effect without a restart.
                                    settings.edit().remove("location_override").apply();
                                    NetworkManager.instance.locationOverride = null;
                                } else {
                                    settings.edit().putString("location_override", "58.14.0.0").apply();
                                    NetworkManager.instance.locationOverride = "58.14.0.0";
                                }
                                refreshPreference("location_override");
                            }
                        }).create();
                break;
            }
            case "override_rss_html": {
                // An empty box with OK removes the key, so the summary falls back to the config
                // URL or the local default.
                View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                editText.setHint(R.string.edittext_hint_flipmag_proxy_server);
                editText.setText(settings.getString("override_rss_html", ""));
                // This second hint replaces the one set a few lines above.
                editText.setHint("http://localhost/template.html");
                new FLAlertDialog$Builder(context).setTitle(R.string.override_rss_html_dialog_title).setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString().trim().replace(" ", "");
                                if (text.isEmpty()) {
                                    settings.edit().remove("override_rss_html").apply();
                                } else {
                                    editText.setText(text);
                                    settings.edit().putString("override_rss_html", text).apply();
                                }
                                refreshPreference("override_rss_html");
                            }
                        })
                        .setNegativeButton(R.string.reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reset shows the config's URL in the box and removes the stored
                                // override.
                                editText.setText(flipboardManager.getConfig().FeedTemplateHTMLURLString);
                                settings.edit().remove("override_rss_html").apply();
                                refreshPreference("override_rss_html");
                            }
                        })
                        .setNeutralButton(R.string.cancel, null).create();
                break;
            }
            case "pref_key_flua_link":
                // Collects an email in a non-cancelable dialog, prefilled with the last address
                // that worked, and sends the device's stream URL to it. Invalid input shakes the
                // field, and the request runs on an IO thread with results handled on the main
                // thread.
                final FlipboardActivity flipboardActivity = activity;
                final EditTextDialogFragment fragment = new EditTextDialogFragment();
                String lastEmail = FlipboardManager.instance.sharedPreferences.getString("pref_key_flua_link_email", null);
                if (lastEmail != null) {
                    fragment.text = lastEmail;
                } else {
                    fragment.hint = "Hipchat Login Email";
                }
                fragment.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                fragment.singleLine = true;
                fragment.cancelable = false;
                fragment.title = "Send your device's FLUA url to hipchat";
                fragment.setPositiveText(R.string.ok);
                fragment.setNegativeText(R.string.cancel);
                fragment.listener = new FLDialogAdapter() {
                    @Override
                    public final void onPositiveClicked(DialogFragment dialogFragment) {
                        final FLEditText editText = fragment.editText;
                        // A null edit box means the dialog's view is not there; the click then
                        // does nothing.
                        if (editText != null) {
                            final String email = editText.getText().toString();
                            if (JavaUtil.isValidEmail(email)) {
                                // The URL is built from the device udid with "-android" appended.
                                String url = "http://usage.example:3000/stream/" + FlipboardManager.instance.udid + "-android";
                                HipChatClient$MessageUserBody body = new HipChatClient$MessageUserBody(url);
                                // post the message; a successful call returns no content
                                HipChatClient.createNetwork().messageUser(email, body)
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe(new ObserverAdapter<Response>() {
                                                 @Override
                                                 public final void onNext(Response response) {
                                                     // Only HTTP 204 counts as success: the email is
                                                     // saved for next time and the dialog closes; any
                                                     // other status shakes the field and shows the
                                                     // server's reason.
                                                     if (response.getStatus() == HttpStatus.SC_NO_CONTENT) {
                                                         // got the desired status code. message successfully sent
                                                         FlipboardManager.instance.sharedPreferences.edit().putString("pref_key_flua_link_email", email).apply();
                                                         fragment.dismiss();
                                                         flipboardActivity.getToast().show(R.drawable.action_bar_done, "success");
                                                     } else {
                                                         // failed for another reason
                                                         AndroidUtil.createShakeAnimator(editText).start();
                                                         flipboardActivity.getToast().show(R.drawable.action_bar_fail, response.getReason());
                                                     }
                                                 }

                                                 @Override
                                                 public final void onError(Throwable e) {
                                                     String message;
                                                     // An error whose message contains "404" is taken as
                                                     // a wrong address and shakes the field; any other
                                                     // error shows its message, which may be null.
                                                     if (e.getMessage() != null && e.getMessage().contains("404")) {
                                                         message = "Please ensure your email is correct";
                                                         AndroidUtil.createShakeAnimator(editText).start();
                                                     } else {
                                                         message = e.getMessage();
                                                     }
                                                     flipboardActivity.getToast().show(R.drawable.action_bar_fail, message);
                                                 }
                                             });
                            } else {
                                AndroidUtil.createShakeAnimator(editText).start();
                            }
                        }
                    }

                    @Override
                    public final void onNegativeClicked(DialogFragment dialogFragment) {
                        // The dialog is not cancelable, so the negative button must dismiss it by
                        // hand.
                        fragment.dismiss();
                    }

                    @Override
                    public final void onDialogDismissed(DialogFragment dialogFragment) {
                        // Runs on every dismissal, so the soft keyboard is hidden whichever way
                        // the dialog closes.
                        AndroidUtil.hideSoftKeyboard(flipboardActivity);
                    }
                };
                fragment.showIfActivityVisible(flipboardActivity, "flua_dialog");
                break;
        }
        // False for every case that does not set the flag, including dialogs opened above, so the
        // platform's own click handling still runs for those rows.
        return didHandleClickEvent;
    }

    /**
     * The result code is checked first: any return whose result code is 10 refreshes the
     * read-later row whatever the request. Otherwise request 2 refreshes the cache row and request
     * 4 the muted row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            refreshPreference("pref_read_later");
        } else if (requestCode == 2) {
            refreshPreference("pref_content_cache");
        } else if (requestCode == 4) {
            refreshPreference("pref_muted_sources");
        }
    }

    /**
     * Handles changes routed straight to the fragment: fullscreen toggles the window flag, the
     * leak detection row offers a restart, and log rows switch their logger. Returning false for
     * any other key tells the platform to drop the change, so it is not persisted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        boolean completedEvent = true;
        switch (key) {
            case "fullscreen":
                // Checkbox rows pass a Boolean, so the unboxing cast holds for the rows wired
                // here.
                boolean enabled = (boolean) newValue;
                if (enabled) {
                    activity.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            case "pref_key_enable_leak_canary":
                showRestartDialog();
                break;
            default:
                if (key.contains("pref_key_log_")) {
                    // The logger name comes from the title, which addLogPrefs set to the logger's
                    // name, not from the key.
                    String loggerName = preference.getTitle().toString();
                    boolean e = (boolean) newValue;
                    Log.getLogger(loggerName).setEnabled(e);
                } else {
                    completedEvent = false;
                }
                break;
        }
        return completedEvent;
    }

    /**
     * Shared listener for bound rows and for dialogs that write values by hand. It first sets the
     * summary, then runs side effects for a few keys, and always returns true so the platform
     * persists the value. newValue must be non-null, since toString is called on it.
     */
    final Preference.OnPreferenceChangeListener prefChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            String key = p.getKey();

            String stringValue = newValue.toString();
            if (p instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) p;
                int index = listPreference.findIndexOfValue(stringValue);
                // A list row shows the entry label for the value, or no summary when the value is
                // not one of its entries, such as the empty string bindPreference passes for a
                // missing key.
                p.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                p.setSummary(stringValue);
            }

            switch (key) {
                case "pref_app_mode":
                    // app mode changed; the list stores the new value only after this returns,
                    // and the reads below take it from the settings
                    settings.edit().putString("pref_app_mode", stringValue).commit();
                    // The stored mode must parse as an integer; "0" locks the activity to portrait
                    // and any other number lets the user rotate.
                    if (Integer.parseInt(settings.getString("pref_app_mode", "2")) == 0) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }

                    // The mode is read before and after updateModeFromPrefs; a restart is offered
                    // only when tablet mode actually flipped after loading finished.
                    boolean wasTabletMode = FlipboardApplication.instance.isTabletMode;
                    FlipboardApplication.instance.updateModeFromPrefs(settings);
                    if (prefsLoaded && wasTabletMode != FlipboardApplication.instance.isTabletMode) {
                        showRestartDialog();
                    }
                    break;
                case "pref_font_size":
                    // The scale is applied on every call, but only calls after the first, the bind
                    // in onCreate, restart the activity.
                    FlipboardApplication.instance.applyFontScale();
                    if (fontSizeChanged) {
                        activity.restartActivity();
                    }
                    fontSizeChanged = true;
                    break;
                case "pref_key_text_override":
                case "pref_key_enable_conversations":
                case "cache_location":
                case "cache_size":
                    // These rows take effect only after a restart, so once loading is done each
                    // change offers one.
                    if (prefsLoaded) {
                        showRestartDialog();
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Attaches the shared listener and fires it once with the stored string, or "" when the key is
     * absent, so the summary and side effects match stored state. The bound key must hold a
     * string, since getString throws for other stored types.
     */
    private void bindPreference(Preference p) {
        p.setOnPreferenceChangeListener(prefChangeListener);
        prefChangeListener.onPreferenceChange(p, settings.getString(p.getKey(), ""));
    }

    /**
     * Registers a fresh observer on the remote content guide file, first removing any earlier
     * observer. With showPicker false a load stores the editions on the manager and refreshes the
     * row; with showPicker true it opens a chooser, and a choice stores the edition, refreshes the
     * file and calls this method again without the picker.
     */
    private void loadContentGuide(final boolean showPicker) {
        if (contentGuideFile != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
        }
        contentGuideObserver = new RemoteWatchedFile$Observer() {
            @Override
            public void onLoaded(String name, byte[] data, boolean staticData) {
                final ConfigContentGuide guide = JsonSerializationWrapper.fromJson(data, ConfigContentGuide.class);
                // A missing guide or edition list stops here with the sections load error; nothing
                // on the page changes.
                if (guide == null || guide.editions == null) {
                    Log.mainLog.error("Failed to load valid content guide, it or its sections is null");
                    getString(R.string.sections_load_error);
                    FlipboardManager.showSectionsLoadError();
                    return;
                }
                if (showPicker) {
                    // The picker observer removes itself at once, so later reloads of the file do
                    // not reopen the chooser.
                    contentGuideFile.removeObserver(contentGuideObserver);
                    flipboardManager.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final List<ConfigEdition> editions = guide.editions;
                            ConfigEdition systemDefaults = new ConfigEdition();
                            systemDefaults.displayName = getString(R.string.system_defaults);
                            systemDefaults.language = "language_system";
                            systemDefaults.locale = "locale_system";
                            // A system defaults entry is added at index 0 of the parsed list
                            // itself, moving every server edition down one row.
                            editions.add(0, systemDefaults);
                            final CharSequence[] options = new CharSequence[editions.size()];
                            int i = 0;
                            // Starts on row 0, system defaults; if several editions are flagged
                            // current, the last flagged one is checked.
                            int currentSelection = 0;
                            for (ConfigEdition edition : editions) {
                                options[i] = edition.displayName != null ? edition.displayName : "";
                                if (edition.currentEdition) {
                                    currentSelection = i;
                                }
                                i++;
                            }

                            // Captured when the dialog opens, so a click clears the flag on the
                            // edition that was current then.
                            final ConfigEdition selectedEdition = editions.get(currentSelection);
                            new FLAlertDialog$Builder(context).setTitle(R.string.international_content_guides_title)
                                    .setSingleChoiceItems(options, currentSelection, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ConfigEdition newEdition = editions.get(which);

                                            selectedEdition.currentEdition = false;
                                            newEdition.currentEdition = true;

                                            // The progress dialog is shown at once and found again
                                            // by its tag when the reload finishes.
                                            FLProgressDialogFragment progress = new FLProgressDialogFragment();
                                            progress.setMessage(R.string.loading);
                                            progress.show(activity.getSupportFragmentManager(), "progress");
                                            activity.getSupportFragmentManager().executePendingTransactions();

                                            // store the chosen edition and refetch the content guide
                                            String language = newEdition.language;
                                            String locale = newEdition.locale;
                                            SharedPreferences.Editor editor = flipboardManager.sharedPreferences.edit();
                                            // Choosing system defaults removes both stored keys;
                                            // any other edition stores its language and locale.
                                            if (language.equals("language_system") && locale.equals("locale_system")) {
                                                editor.remove("content_guide_language").remove("content_guide_locale");
                                            } else {
                                                editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
                                            }
                                            editor.apply();
                                            // The file map is read under its own lock, and the
                                            // file is refreshed only when it is registered.
                                            synchronized (flipboardManager.remoteWatchedFiles) {
                                                if (flipboardManager.remoteWatchedFiles.get("contentGuide.json") != null) {
                                                    flipboardManager.remoteWatchedFiles.get("contentGuide.json").refresh();
                                                }
                                            }

                                            // Registers the non-picker observer, whose load hides
                                            // the progress dialog and updates the row.
                                            loadContentGuide(false);
                                        }
                                    }).create();
                        }
                    });
                } else {
                    // The plain load hands the editions to the manager, then does its UI work on
                    // the main thread.
                    flipboardManager.setContentGuideEditions(guide.editions);
                    flipboardManager.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            FLProgressDialogFragment progress = (FLProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress");
                            if (progress != null) {
                                progress.dismissAllowingStateLoss();
                            }
                            // update item in preferences
                            refreshPreference("pref_international_content_guides");

                            // The host is finished only when a progress dialog was found, that is
                            // after a choice in the picker, not on the first load from onCreate.
                            if (openedFromDialog && progress != null) {
                                activity.setResult(FragmentActivity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                // Load failures and maintenance both go to the manager's error handling; the row
                // summary is left as it was.
                FlipboardActivity.activitiesLog.warn("fail loading sections.json: %s", errorMessage);
                getString(R.string.sections_load_error);
                FlipboardManager.showSectionsLoadError();
            }

            @Override
            public void onMaintenance(String errorMessage) {
                FlipboardActivity.activitiesLog.warn("fail loading sections.json, maintenance: %s", errorMessage);
                flipboardManager.showMaintenance();
            }
        };
        // The handle is kept so this observer can be removed later.
        contentGuideFile = flipboardManager.watchRemoteFile("contentGuide.json", contentGuideObserver);
    }

    /**
     * Lists the saved URLs together with the built-in ones, plus an add-another label at the end,
     * sorted into one array. With no saved URLs that gives 8 defaults and the label, 9 rows; a
     * current URL not in the list gives index -1, so no row starts checked.
     */
    final void showServerUrlDialog() {
        HashSet<String> hashSet = (HashSet<String>) settings.getStringSet("server_base_urls", new HashSet<String>());
        hashSet.addAll(defaultServerUrls);
        final String currentServer = settings.getString("server_baseurl", "https://main.api.example");
        final String[] urls = hashSet.toArray(new String[hashSet.size() + 1]);
        urls[urls.length - 1] = getString(R.string.add_another);
        Arrays.sort(urls);
        int currentUrl = Arrays.asList(urls).indexOf(currentServer);
        final HashSet<String> finalSet = hashSet;
        new FLAlertDialog$Builder(context).setTitle(R.string.server_baseurl_dialog_title).setSingleChoiceItems(urls, currentUrl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A click on row 0 closes this dialog and opens a text entry dialog; other rows
                // only move the check until Save is pressed.
                if (which == 0) {
                    dialog.dismiss();

                    View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                    final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                    editText.setHint(R.string.edittext_hint_flipmag_proxy_server);
                    editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

                    editText.setText("https://.api.example");
                    editText.setSelection(8);

                    new FLAlertDialog$Builder(context)
                            .setTitle(R.string.add_another_title).setView(view)
                            .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashSet<String> hashSet = (HashSet<String>) settings.getStringSet("server_base_urls", new HashSet<String>());
                                    String server = editText.getText().toString().trim().replace(" ", "");
                                    hashSet.add(server);
                                    // Adds the typed URL to the saved set and stores the set with
                                    // its size.
                                    settings.edit().remove("server_base_urls").putStringSet("server_base_urls", hashSet).putInt("server_base_urls_size", hashSet.size()).apply();
                                }
                            }).setNeutralButton(R.string.cancel, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Closing the entry dialog by any button reopens this list, so
                                    // a newly added URL shows up at once.
                                    showServerUrlDialog();
                                }
                            }).create();
                }
            }
        }).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FLAlertDialog dlg = (FLAlertDialog) dialog;
                int selected = dlg.getSelectedIndex();
                String server = urls[selected];
                // Nothing is written when the selected URL equals the current one; otherwise the
                // URL, the merged set and its size are stored, the summary updated and a restart
                // offered.
                if (!server.equals(currentServer)) {
                    settings.edit().putString("server_baseurl", server).putStringSet("server_base_urls", finalSet).putInt("server_base_urls_size", finalSet.size()).apply();
                    prefChangeListener.onPreferenceChange(findPreference("server_baseurl"), server);
                    showRestartDialog();
                }
            }
        }).setNeutralButton(R.string.cancel, null).setNegativeButton(R.string.reset_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset all goes back to the main URL and empties the saved set, so only the
                // built-in URLs remain next time.
                dialog.dismiss();
                String newUrl = "https://main.api.example";
                settings.edit().putString("server_baseurl", newUrl).putStringSet("server_base_urls", new HashSet<String>()).putInt("server_base_urls_size", 0).apply();
                prefChangeListener.onPreferenceChange(findPreference("server_baseurl"), newUrl);
                showRestartDialog();
            }
        }).setAccentColor().create();
    }

    /**
     * Works like showServerUrlDialog but on the ad server keys, with defaultAdServerUrl as the
     * fallback and reset value.
     */
    final void showAdServerUrlDialog() {
        HashSet<String> hashSet = (HashSet<String>) settings.getStringSet("ad_server_base_urls", new HashSet<String>());
        hashSet.addAll(defaultAdServerUrls);
        final String currentServer = settings.getString("adserver_baseurl", defaultAdServerUrl());
        final String[] urls = hashSet.toArray(new String[hashSet.size() + 1]);
        urls[urls.length - 1] = getString(R.string.add_another);
        Arrays.sort(urls);
        int currentUrl = Arrays.asList(urls).indexOf(currentServer);
        final HashSet<String> finalSet = hashSet;
        new FLAlertDialog$Builder(context).setTitle(R.string.adserver_baseurl_dialog_title).setSingleChoiceItems(urls, currentUrl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();

                    View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                    final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                    editText.setHint(R.string.edittext_hint_flipmag_proxy_server);
                    editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_VARIATION_URI);

                    editText.setText("http://.api.example");
                    editText.setSelection(7);

                    new FLAlertDialog$Builder(context)
                            .setTitle(R.string.add_another_title).setView(view)
                            .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashSet<String> hashSet = (HashSet<String>) settings.getStringSet("ad_server_base_urls", new HashSet<String>());
                                    String server = editText.getText().toString().trim().replace(" ", "");
                                    hashSet.add(server);
                                    settings.edit().remove("ad_server_base_urls").putStringSet("ad_server_base_urls", hashSet).putInt("ad_server_base_urls_size", hashSet.size()).apply();
                                }
                            }).setNeutralButton(R.string.cancel, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showAdServerUrlDialog();
                                }
                            }).create();
                }
            }
        }).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FLAlertDialog dlg = (FLAlertDialog) dialog;
                int selected = dlg.getSelectedIndex();
                String server = urls[selected];
                // Only a URL different from the current one is saved, followed by a summary update
                // and a restart prompt.
                if (!server.equals(currentServer)) {
                    settings.edit().putString("adserver_baseurl", server).putStringSet("ad_server_base_urls", finalSet).putInt("ad_server_base_urls_size", finalSet.size()).apply();
                    prefChangeListener.onPreferenceChange(findPreference("adserver_baseurl"), server);
                    showRestartDialog();
                }
            }
        }).setNeutralButton(R.string.cancel, null).setNegativeButton(R.string.reset_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String newUrl = defaultAdServerUrl();
                settings.edit().putString("adserver_baseurl", newUrl).putStringSet("ad_server_base_urls", new HashSet<String>()).putInt("ad_server_base_urls_size", 0).apply();
                prefChangeListener.onPreferenceChange(findPreference("adserver_baseurl"), newUrl);
                showRestartDialog();
            }
        }).setAccentColor().create();
    }

    /**
     * Checks the stored locale against the fixed options, starting at 1 so "System Provided" is
     * never matched by value. A stored value not in the list is put in front as row 0 and checked;
     * for example "sv_SE" gives a list one longer, with "System Provided" moved to row 1.
     */
    final void showLocaleDialog() {
        final String currentLocale = settings.getString("locale_override", null);
        int currentSelected = 0;
        // For a stored "fr_FR" the loop stops on index 5, which stays correct because no custom
        // entry is added in that case.
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(currentLocale)) {
                currentSelected = i;
            }
        }
        // This local array shadows the static field, so the static one is named through the class
        // below.
        final String[] localeOptions;
        if (currentSelected == 0 && currentLocale != null && !currentLocale.equals(FLPreferenceFragment.localeOptions[0])) {
            // currentLocale is a custom one
            localeOptions = new String[FLPreferenceFragment.localeOptions.length + 1];
            localeOptions[0] = currentLocale;
            System.arraycopy(FLPreferenceFragment.localeOptions, 0, localeOptions, 1, FLPreferenceFragment.localeOptions.length);
        } else {
            localeOptions = FLPreferenceFragment.localeOptions;
        }
        new FLAlertDialog$Builder(context).setTitle(R.string.locale_override_dialog_title).setSingleChoiceItems(localeOptions, currentSelected, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selection = localeOptions[which];
                    // "Custom..." opens a text dialog; OK stores the typed locale or removes the
                    // key when empty, and cancel reopens this list.
                    if ("Custom...".equals(selection)) {
                        dialog.dismiss();
                        View view = View.inflate(getActivity(), R.layout.alert_dialog_edittext, null);
                        final FLEditText editText = (FLEditText) view.findViewById(R.id.dialog_edit_text);
                        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        editText.setHint("en_US");
                        editText.setText(currentLocale);
                        new FLAlertDialog$Builder(context).setTitle("Enter a locale:").setView(view)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String c = editText.getText().toString().trim().replace(" ", "");
                                        if (c.isEmpty()) {
                                            settings.edit().remove("locale_override").apply();
                                        } else {
                                            settings.edit().putString("locale_override", c).apply();
                                        }
                                        editText.setText(c);
                                        refreshPreference("locale_override");

                                        showRestartDialog();
                                    }
                                })
                                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLocaleDialog();
                                    }
                                }).create();

                    } else {
                        // "System Provided" removes the key; any other row, including a prepended
                        // custom value, is stored as is, and every choice offers a restart.
                        if ("System Provided".equals(selection)) {
                            settings.edit().remove("locale_override").apply();
                        } else {
                            settings.edit().putString("locale_override", selection).apply();
                        }
                        refreshPreference("locale_override");

                        showRestartDialog();
                    }
                }
            }).create();
    }

    /**
     * Row 0 is "Not forced" and row i + 1 is template i, so a click at row which picks template
     * which - 1.
     */
    private void showSectionTemplateDialog() {
        final List<SectionPageTemplate> templates = FlipboardApplication.instance.matchingTemplates;
        String[] options = new String[templates.size() + 1];
        options[0] = "Not forced";

        for (int i = 0; i < templates.size(); i++) {
            options[i + 1] = templates.get(i).name;
        }

        new FLAlertDialog$Builder(context).setTitle(R.string.force_section_template_dialog_title).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    forcedSectionTemplate = null;
                } else {
                    // The list is read again at click time; the index is valid only while it still
                    // has the length it had when the dialog was built.
                    forcedSectionTemplate = FlipboardApplication.instance.matchingTemplates.get(which - 1);
                }
                refreshPreference("pref_key_force_section_template");
            }
        }).create();
    }

    /**
     * Internal builds default to the test ad server, all other builds to the production one.
     */
    public static String defaultAdServerUrl() {
        return FlipboardManager.instance.isInternalBuild ? "https://ads-test.api.example" : "https://ads.api.example";
    }

    /**
     * Asks before restarting: the later button closes the dialog, OK restarts the app into the
     * launch activity.
     */
    final void showRestartDialog() {
        new FLAlertDialog$Builder(context).setMessage(R.string.restart_app_message).setNeutralButton(R.string.later, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
            }
        }).create();
    }


    /**
     * Merged into the saved server list every time the dialog opens, so these URLs remain listed
     * after reset all.
     */
    public static final HashSet<String> defaultServerUrls = new HashSet<>(Arrays.asList(
            "https://main.api.example", "https://dev1.api.example", "https://dev2.api.example",
            "https://dev3.api.example", "https://dev4.api.example", "https://dev5.api.example",
            "https://dev6.api.example", "https://dev7.api.example"
    ));

    public static final HashSet<String> defaultAdServerUrls = new HashSet<>(Arrays.asList(
            "https://ads-test.api.example", "https://ads.api.example"
    ));

    /**
     * Read once when the class is initialized; the version pattern and baseVersion come from it.
     */
    public static final String appVersion = FlipboardApplication.getVersionName();
    /**
     * Only the number of entries is checked here: an empty array disables the labs row on internal
     * builds.
     */
    private static final String[] labKeys = {"always_allow_rotation", "detail_to_detail_on_phone", "pref_key_toolbar_lab" };
    private static final String[] experimentKeys = {};

    /**
     * Group 1 is the leading digits and dots, group 2 an optional "-override" marker, group 3 any
     * trailing "-..." part.
     */
    private static final Pattern versionPattern = Pattern.compile("([0-9\\.]+)(-override)*(-.*)*");
    static final String baseVersion;

    static {
        // matches() must run before group(); the version name must fully match the pattern, or
        // group(1) throws while the class loads.
        Matcher matcher = versionPattern.matcher(appVersion);
        matcher.matches();
        baseVersion = matcher.group(1);
    }

    /**
     * Row 0 and the last row are treated by label in showLocaleDialog: "System Provided" removes
     * the override and "Custom..." asks for free text.
     */
    public static final String[] localeOptions = new String[] {
            "System Provided",
            "en_US",
            "en_UK",
            "en_AU",
            "en_CA",
            "fr_FR",
            "de_DE",
            "es_ES",
            "it_IT",
            "nl_NL",
            "ja_JP",
            "zh_CN",
            "zh_TW",
            "zh_HK",
            "ko_KR",
            "pt_BR",
            "pt_PT",
            "Custom..."
    };

    /**
     * Row 0 clears the location override and row 1 sets it; updateSummary shows the same two
     * labels.
     */
    public static final String[] locationOptions = new String[] {
            "No Override",
            "China"
    };
}
