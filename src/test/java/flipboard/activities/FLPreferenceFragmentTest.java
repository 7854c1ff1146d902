/*
 * Robolectric tests that work the settings screens (SettingsActivity with its
 * FLPreferenceFragment) the way a user would, then check the stored preferences, the services they
 * drive and the screens they start. open builds a settings screen for a page number passed as
 * "pref_section_key" and returns the fragment in its content frame. click, choose, change and
 * button stand in for a row tap, a list pick, an edit and a dialog button. Each helper that acts
 * ends with idle() before the test reads any state. activity is shared state that each open call
 * replaces, so dialog lookups and started intents refer to the screen opened last. Tests that wait
 * on network answers use the server field from AppTest and poll with Accounts.waitFor.
 */
package flipboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.testing.Accounts;
import flipboard.testing.AppTest;
import flipboard.util.Log;
import flipboard.widget.FlipboardWidgetManager;

import java.util.Base64;

/**
 * Extends AppTest, from which the server field, idle() and the test setup shared by every test
 * here are inherited.
 */
public class FLPreferenceFragmentTest extends AppTest {
    /**
     * Set by each call to open; a test that needs an earlier screen after opening another must
     * keep its own reference, as contentCacheLocationAndSizeApply does with generalScreen.
     */
    private SettingsActivity activity;

    /**
     * The page index lands in the "pref_section_key" extra; the first test shows that the advanced
     * row leads to page 2.
     */
    private FLPreferenceFragment open(int section) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", section);
        // setup() takes the activity through creation to a resumed, visible screen, so the
        // fragment exists by the time it is looked up.
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // The cast fails the test at once if the content frame holds some other fragment.
        return (FLPreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A tap on the row: the framework's Preference.performClick(PreferenceScreen). */
    private static void click(FLPreferenceFragment f, String key) {
        // The framework's click entry point is not public, so it is called by reflection; this
        // runs the preference's own click handling and starts its intent, which a direct listener
        // call would skip.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Preference.class, f.findPreference(key), "performClick",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.preference.PreferenceScreen.class, f.getPreferenceScreen()));
        idle();
    }

    private static MaterialDialog dialog() {
        // The most recently shown dialog; asserting it still shows makes a dismissed dialog fail
        // the test instead of being read as if open.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return (MaterialDialog) d;
    }

    private static void choose(int index) {
        // Passes no row view, with the index as both position and id, which is enough for the
        // list's item-click listener to act as on a tap.
        dialog().getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * Depth-first search of the view tree in child order for the first Button whose text matches
     * ignoring case, so "LATER" matches a "Later" string; null when none, which the assertNotNull
     * calls turn into a failed check.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equalsIgnoreCase(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** What the framework does when the user changes a preference: ask its listener, then store. */
    private static boolean change(Preference p, Object value) {
        // Calls the listener directly, so a preference without one throws here; when the listener
        // refuses, nothing is stored, as in the framework. Only list and two-state preferences
        // store the value; other kinds just run the listener.
        boolean accepted = p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        if (accepted && p instanceof ListPreference) {
            ((ListPreference) p).setValue((String) value);
        } else if (accepted && p instanceof TwoStatePreference) {
            ((TwoStatePreference) p).setChecked((Boolean) value);
        }
        idle();
        return accepted;
    }

    /** The general page shows About with the version and leads to the sub-pages. */
    @Test
    public void generalSettingsOpenAndLeadToSubPages() {
        FLPreferenceFragment f = open(0);
        Preference about = f.findPreference("pref_about");
        // The About row's summary must include the running app version, and its intent must name
        // AboutActivity.
        assertTrue(about.getSummary().toString().contains(FlipboardApplication.getAppVersion()));
        assertEquals(AboutActivity.class.getName(), about.getIntent().getComponent().getClassName());
        assertNotNull(f.findPreference("pref_sign_in"));
        // The advanced row opens another SettingsActivity rather than a different activity, told
        // by the extra to show page 2.
        click(f, "pref_advanced");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("pref_section_key", -1));
    }

    /** Font size applies the scale and restarts the screen; fullscreen sets the window flag; app mode and text override ask to restart. */
    @Test
    public void displayOptionsTakeEffect() {
        FLPreferenceFragment f = open(0);
        ListPreference font = (ListPreference) f.findPreference("pref_font_size");
        // Font density before the change, compared after the new scale is applied.
        float before = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
        // The last entry value, taken as the largest font size offered.
        String bigger = font.getEntryValues()[font.getEntryValues().length - 1].toString();
        assertTrue(change(font, bigger));
        // Applied by hand because the test never goes through a real restart; a larger scale gives
        // a larger scaledDensity.
        FlipboardApplication.instance.applyFontScale();
        assertTrue(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity > before);
        // Accepting the new size finishes the settings screen so it can be rebuilt.
        assertTrue(activity.isFinishing());

        f = open(2);
        TwoStatePreference fullscreen = (TwoStatePreference) f.findPreference("fullscreen");
        assertTrue(change(fullscreen, true));
        // The fullscreen switch acts on the current window's flags right away.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        f = open(4);
        ListPreference mode = (ListPreference) f.findPreference("pref_app_mode");
        // Value "1" turns tablet mode on and value "0" turns it off; each change shows a dialog
        // with a Later button.
        assertTrue(change(mode, "1"));
        assertTrue(FlipboardApplication.instance.isTabletMode);
        assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
        assertTrue(change(mode, "0"));
        assertFalse(FlipboardApplication.instance.isTabletMode);
        ListPreference text = (ListPreference) f.findPreference("pref_key_text_override");
        // The listener's return value is not checked here, only that the Later dialog appears.
        change(text, text.getEntryValues()[1].toString());
        assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
    }

    /** With "Animate GIFs" on an animated GIF plays, with it off its first frame shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedGifsFollowTheSetting() {
        // Posts the embedded GIF bytes to the test server's image endpoint; the "result" field of
        // the JSON reply is the URL the detail screen then loads.
        String gif = flipboard.testing.Accounts.post(server, "/v1/social/imageURL/0", "image/gif", Base64.getDecoder().decode(
                "R0lGODlhAQABAIAAAP8AAAAA/yH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAQABAAACAkQBACH5BAAKAAAALAAAAAABAAEAAAICTAEAOw==")).get("result").getAsString();
        // on wifi, where images load without being asked for
        Shadows.shadowOf(NetworkManager.instance.connectivityManager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The broadcast lets receivers registered for connectivity changes read the wifi state
        // just set on the shadow.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        FLPreferenceFragment f = open(2);
        // Each click toggles the switch, and the first pass expects it off, so the setting must
        // start on: click one gives false, click two gives true.
        for (boolean animate : new boolean[] {false, true}) {
            click(f, "animate_gifs");
            assertEquals(animate, ((TwoStatePreference) f.findPreference("animate_gifs")).isChecked());
            // A fresh detail screen per pass so the image is loaded under the setting just chosen.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("sid", "flipboard/topic%2Fscience").putExtra("detail_image_url", gif)).setup().get();
            // The ImageView is the first child of the FLImageView found in the screen.
            final ImageView image = (ImageView) flipboard.testing.Screens.find(detail.getWindow().getDecorView(), flipboard.gui.FLImageView.class).getChildAt(0);
            // Waits until the image has loaded as either a still bitmap or an animated drawable.
            Accounts.waitFor(() -> image.getDrawable() instanceof BitmapDrawable || image.getDrawable() instanceof AnimatedImageDrawable);
            // Only with the setting on is the drawable animated and running; with it off it must
            // be a still image or a stopped animation.
            assertEquals(animate, image.getDrawable() instanceof AnimatedImageDrawable && ((AnimatedImageDrawable) image.getDrawable()).isRunning());
        }
    }

    /** The content-guide picker lists the server's editions; the one chosen is stored, asked for and shown. */
    @Test
    public void contentGuideEditionIsPicked() {
        final FLPreferenceFragment f = open(0);
        // The picker's list comes from the server, so the test waits until the dialog and its list
        // exist.
        click(f, "pref_international_content_guides");
        Accounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        // Row 0 is the system default choice, so the server's editions start at row 1.
        assertEquals(activity.getString(R.string.system_defaults), dialog().getListView().getAdapter().getItem(0).toString());
        // Row 2 is expected to be the fr_FR edition, given the order of the test server's list.
        choose(2);
        assertEquals("fr_FR", FlipboardManager.instance.sharedPreferences.getString("content_guide_locale", null));
        // The summary is refreshed asynchronously, hence the wait before the edition language is
        // checked.
        Accounts.waitFor(() -> "Français".equals(String.valueOf(f.findPreference("pref_international_content_guides").getSummary())));
        assertEquals("fr", FlipboardManager.instance.currentContentGuideEdition.language);
    }

    /** A push type switched on is kept in the user state and sent to the server when the screen closes. */
    @Test
    public void pushTypesAreSentToTheServer() {
        // A newly signed-up account, whose push settings are read after the config delivers
        // PushNotificationSettings.
        flipboard.testing.Accounts.signUp("i4@example.com");
        final flipboard.service.User user = FlipboardManager.instance.user;
        Accounts.waitFor(() -> FlipboardManager.instance.getConfig().PushNotificationSettings != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("pref_section_key", 1);
        // Built through a controller rather than open so the screen can later be paused, stopped
        // and destroyed.
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        FLPreferenceFragment f = (FLPreferenceFragment) controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
        PreferenceCategory category = (PreferenceCategory) f.findPreference("pref_cat_notifications");
        // Exactly three push types are offered in the notifications category.
        assertEquals(3, category.getPreferenceCount());
        click(f, "breaking_news");
        // Closing the screen is what sends the change; the user state already holds it when
        // destroy returns.
        controller.pause().stop().destroy();
        assertTrue(user.getPushNotificationSettings().getBoolean("breaking_news"));
        // a new account's choice is kept by the server too
        Accounts.waitFor(() -> flipboard.testing.Social.get(server, "flipboard/getState", user.uid, null).toString().contains("\"breaking_news\":true"));
    }

    /** Help opens the help page, the changelog shows the bundled page, the update check opens the download page. */
    @Test
    public void helpChangelogAndUpdateCheck() {
        FLPreferenceFragment f = open(0);
        // The help row needs the help URL from the config, so the test waits for it first.
        Accounts.waitFor(() -> FlipboardManager.instance.getConfigSetting().AccountHelpURLString != null);
        click(f, "pref_help");
        Intent help = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), help.getComponent().getClassName());
        // Help opens inside the app's detail screen, with a URL that contains the configured help
        // address.
        assertTrue(help.getStringExtra("detail_open_url").contains(FlipboardManager.instance.getConfigSetting().AccountHelpURLString));

        f = open(4);
        click(f, "pref_key_changelog");
        // The changelog dialog's custom view is a WebView showing the bundled asset.
        android.webkit.WebView page = (android.webkit.WebView) dialog().getCustomView();
        assertEquals("file:///android_asset/changelog.html", Shadows.shadowOf(page).getLastLoadedUrl());
        click(f, "pref_key_update_prompt");
        Intent update = Shadows.shadowOf(activity).getNextStartedActivity();
        // The update check hands a view intent with a data URI to whatever app handles it.
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertNotNull(update.getData());
    }

    /** The cache page shows its status; clearing turns the cache off and offers a restart. */
    @Test
    public void contentCacheClears() {
        // A file in the download cache gives clearing something to remove.
        java.io.File cached = new java.io.File(flipboard.io.DownloadManager.instance.cacheDirectory, "cached");
        try {
            cached.getParentFile().mkdirs();
            cached.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        FLPreferenceFragment f = open(3);
        assertNotNull(f.findPreference("pref_content_cache_status").getSummary());
        // Opening page 3 puts the settings activity in mode 2.
        assertEquals(2, activity.mode);
        click(f, "pref_content_cache_clear");
        // The confirmation's OK button runs the clear; after it the file is gone and a restart
        // dialog with Later shows.
        button(dialog().getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        idle();
        assertFalse(cached.exists());
        assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
    }

    /** The cache location and size chosen hold the downloads after the restart; the general page shows them. */
    @Test
    public void contentCacheLocationAndSizeApply() throws Exception {
        // The general screen is kept because open(3) replaces activity, yet the result must reach
        // this screen.
        FLPreferenceFragment general = open(0);
        SettingsActivity generalScreen = activity;
        click(general, "pref_content_cache");
        // The intent the cache row started, needed to deliver a result back to the general screen.
        Intent cachePage = Shadows.shadowOf(generalScreen).getNextStartedActivity();
        FLPreferenceFragment f = open(3);
        change(f.findPreference("cache_location"), "internal");
        change(f.findPreference("cache_size"), "64MB");
        assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
        // Returning a result, even RESULT_CANCELED, makes the general screen rebuild the cache
        // summary from the new choices.
        Shadows.shadowOf(generalScreen).receiveResult(cachePage, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.cache_info_internal) + ", 64MB", general.findPreference("pref_content_cache").getSummary());

        // The downloads folder inside the app cache is where the "internal" location is expected
        // to put files.
        java.io.File downloads = new java.io.File(activity.getCacheDir(), "downloads");
        downloads.mkdirs();
        java.io.File old = new java.io.File(downloads, "old");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(old, "rw")) {
            // 65 MiB, more than the 64MB size just chosen, so this file alone exceeds the limit.
            file.setLength(65 * 1024 * 1024);
        }
        // Time 0 makes this file the oldest, so trimming must remove it first.
        old.setLastModified(0);
        java.io.File recent = new java.io.File(downloads, "recent");
        recent.createNewFile();
        // A new DownloadManager, as after a restart, picks up the stored location and size and
        // trims the cache to fit.
        flipboard.io.DownloadManager manager = new flipboard.io.DownloadManager(RuntimeEnvironment.getApplication());
        assertEquals(downloads, manager.cacheDirectory);
        assertFalse(old.exists());
        // Removing the 65 MiB file brings the folder under 64MB, so the recent, empty file stays.
        assertTrue(recent.exists());
    }

    /** Choosing "disabled" sets the network policy, stores it and shows the choice made. */
    @Test
    public void mobileDataPolicyIsSet() {
        FLPreferenceFragment f = open(0);
        // The labels shown for the choices; the summary must match the one picked.
        String[] choices = activity.getResources().getStringArray(R.array.pref_reduce_data_options);
        click(f, "pref_reduce_data");
        // Row 2 sets the policy to "disabled" and stores it under "mobile_data".
        choose(2);
        assertEquals("disabled", NetworkManager.instance.mobileDataSetting);
        assertEquals("disabled", FlipboardManager.instance.sharedPreferences.getString("mobile_data", null));
        assertEquals(choices[2], f.findPreference("pref_reduce_data").getSummary());
        click(f, "pref_reduce_data");
        choose(0);
        assertEquals("enabled", NetworkManager.instance.mobileDataSetting);
        // Picking row 0 sets "enabled" and removes the stored key rather than saving it.
        assertFalse(FlipboardManager.instance.sharedPreferences.contains("mobile_data"));
        assertEquals(choices[0], f.findPreference("pref_reduce_data").getSummary());
    }

    /** The widget interval chosen is stored in the widget manager and shown as chosen. */
    @Test
    public void widgetIntervalIsSet() {
        FLPreferenceFragment f = open(0);
        String[] modes = activity.getResources().getStringArray(R.array.widget_update_pref_modes);
        click(f, "pref_widget_updates");
        // Row 1 stands for an update every 3600000 ms, one hour.
        choose(1);
        assertEquals(3600000L, FlipboardWidgetManager.getInstance().getUpdateIntervalMs());
        assertEquals(modes[1], f.findPreference("pref_widget_updates").getSummary());
        click(f, "pref_widget_updates");
        choose(0);
        // Row 0 stores an interval of 0.
        assertEquals(0L, FlipboardWidgetManager.getInstance().getUpdateIntervalMs());
        assertEquals(modes[0], f.findPreference("pref_widget_updates").getSummary());
    }

    /** Muted sources and blocked users open their screens. */
    @Test
    public void mutedSourcesAndBlockedUsersOpen() {
        FLPreferenceFragment f = open(0);
        // With nothing muted, the summary is the empty-list text.
        assertEquals(activity.getString(R.string.muted_sources_value_empty), f.findPreference("pref_muted_sources").getSummary());
        click(f, "pref_muted_sources");
        assertEquals(MuteActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Built only to check that the muted sources screen starts without failing.
        Robolectric.buildActivity(MuteActivity.class).setup();
        assertEquals(ManageBlockedUsersActivity.class.getName(), f.findPreference("pref_blocked_users").getIntent().getComponent().getClassName());
        Robolectric.buildActivity(ManageBlockedUsersActivity.class).setup();
        idle();
    }

    /** A server added and saved in the developer screen gets the next requests. */
    @Test
    public void serverOverrideTakesEffect() throws Exception {
        // A second test server on port 0, so the system picks a free port.
        flipboard.server.FlapServer other = new flipboard.server.FlapServer(0);
        other.start();
        try {
            FLPreferenceFragment f = open(4);
            click(f, "server_baseurl");
            // Row 0 of the server list opens the dialog for adding a server.
            choose(0);
            MaterialDialog add = dialog();
            ((android.widget.EditText) add.getCustomView().findViewById(R.id.dialog_edit_text)).setText(other.getBaseUrl());
            button(add.getWindow().getDecorView(), activity.getString(R.string.add)).performClick();
            idle();
            // The added server is expected at row 1, and Save stores it and asks to restart.
            choose(1);
            button(dialog().getWindow().getDecorView(), activity.getString(R.string.save)).performClick();
            idle();
            assertEquals(other.getBaseUrl(), activity.getSharedPreferences("flipboard_settings", 0).getString("server_baseurl", null));
            assertEquals(other.getBaseUrl(), f.findPreference("server_baseurl").getSummary());
            assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
            // Requests read the setting when made (FlipboardManager's preferences are the app's
            // "flipboard_settings"; the tests' shared manager may hold an earlier test's copy).
            FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl",
                    activity.getSharedPreferences("flipboard_settings", 0).getString("server_baseurl", null)).commit();
            // Fetching the first section's update must go to the new server, which the request
            // counts of both servers confirm.
            FlipboardManager.instance.user.sections.get(0).fetchUpdate(false, null, null);
            Accounts.waitFor(() -> other.requestCount("users/updateFeed") > 0);
            assertEquals(0, server.requestCount("users/updateFeed"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the extra server running.
            other.stop();
        }
    }

    /** An app version typed in the developer screen is stored with its override mark; the text override shortens texts. */
    @Test
    public void appVersionAndTextOverrides() {
        FLPreferenceFragment f = open(4);
        // The typed version is stored with "-override" appended, as the next checks expect.
        click(f, "app_version_value");
        ((android.widget.EditText) dialog().getCustomView().findViewById(R.id.dialog_edit_text)).setText("3.4");
        button(dialog().getWindow().getDecorView(), activity.getString(R.string.save)).performClick();
        idle();
        assertEquals("3.4-override", FlipboardManager.instance.sharedPreferences.getString("app_version_value", null));
        assertEquals("3.4-override", f.findPreference("app_version_value").getSummary());

        // Text override "2" makes the text view keep only "Deep-sea" of the sentence set on it.
        change(f.findPreference("pref_key_text_override"), "2");
        flipboard.gui.FLTextView text = new flipboard.gui.FLTextView(activity);
        text.setText("Deep-sea survey maps vents");
        assertEquals("Deep-sea", text.getText().toString());
    }

    /** The usage-stream link is sent, with the token of the setting, to the chat user given, and the email is remembered. */
    @Test
    public void usageStreamLinkIsSentToChatUser() throws Exception {
        // A local chat test server that accepts this room token.
        flipboard.server.HipChatServer chat = new flipboard.server.HipChatServer(0, "dev-room-token");
        chat.start();
        try {
            chat.addUser("dev@example.com");
            // The app reads the chat server address and token from these preferences, so they must
            // be set before the screen opens.
            FlipboardManager.instance.sharedPreferences.edit().putString("hipchat_baseurl", chat.getBaseUrl())
                    .putString("hipchat_token", "dev-room-token").commit();
            FLPreferenceFragment f = open(4);
            click(f, "pref_key_flua_link");
            flipboard.gui.dialog.EditTextDialogFragment prompt = (flipboard.gui.dialog.EditTextDialogFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("flua_dialog");
            prompt.editText.setText("dev@example.com");
            button(prompt.getDialog().getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
            // The address is stored once the send is done, so the wait also covers delivery.
            Accounts.waitFor(() -> FlipboardManager.instance.sharedPreferences.getString("pref_key_flua_link_email", null) != null);
            assertEquals(1, chat.messagesTo("dev@example.com").size());
            // The single message to that user must include the device udid followed by "-android".
            assertTrue(chat.messagesTo("dev@example.com").get(0).contains(FlipboardManager.instance.udid + "-android"));
        } finally {
            chat.stop();
        }
    }

    /** Labs lead to the toolbar lab; the conversations experiment asks to restart. */
    @Test
    public void labsAndExperiments() {
        FLPreferenceFragment f = open(5);
        // The toolbar lab row's intent names TestActivity, which is then built to check it sets
        // up.
        assertEquals(TestActivity.class.getName(), f.findPreference("pref_key_toolbar_lab").getIntent().getComponent().getClassName());
        Robolectric.buildActivity(TestActivity.class).setup();
        f = open(7);
        // Page 7's conversations switch is accepted and brings up the restart dialog.
        assertTrue(change(f.findPreference("pref_key_enable_conversations"), true));
        assertNotNull(button(dialog().getWindow().getDecorView(), activity.getString(R.string.later)));
    }

    /** Each logger has a switch, and switching it turns the logger on. */
    @Test
    public void loggerSwitches() {
        FLPreferenceFragment f = open(6);
        PreferenceCategory category = (PreferenceCategory) f.findPreference("pref_cat_key_configure_logs");
        // One switch for each logger name.
        assertEquals(Log.getLoggerNames().size(), category.getPreferenceCount());
        CheckBoxPreference pref = (CheckBoxPreference) f.findPreference("pref_key_log_remotefile");
        boolean was = Log.getLogger("remotefile").enabled;
        // Flipping from whatever the current state is makes the test work whether the logger
        // starts on or off.
        assertTrue(change(pref, !was));
        assertEquals(!was, Log.getLogger("remotefile").enabled);
    }
}
