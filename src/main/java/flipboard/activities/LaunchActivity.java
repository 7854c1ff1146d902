/*
 * An entry screen with no view of its own. It sets the allowed orientation, records a widget
 * launch, then sends the user into either the first-run flow or the root screen. It also passes on
 * any link it was opened with and finishes without an animation. isFirstLaunch and getRootIntent
 * hold the two routing decisions as static methods.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import flipboard.app.FlipboardApplication;
import flipboard.flipchat.Flipchat;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.FlipboardUrlHandler;
import flipboard.widget.FlipboardWidgetManager;

public class LaunchActivity extends Activity {
    private FlipboardManager flipboardManager;

    public LaunchActivity() {
        this.flipboardManager = FlipboardManager.instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rotation is free on tablets or when the always_allow_rotation preference is set;
        // otherwise the app is locked to portrait.
        if (FlipboardApplication.instance.isTabletMode
                || this.flipboardManager.sharedPreferences.getBoolean("always_allow_rotation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        String str = intent.getStringExtra("launch_from");
        if (str != null && str.equals("widget")) {
            FlipboardWidgetManager.onLaunchedFromWidget(intent, null, null, null);
        }
        if (LaunchActivity.isFirstLaunch()) {
            Intent firstLaunchIntent = new Intent(this, FirstRunActivity.class);
            firstLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(firstLaunchIntent);
        } else {
            // Conversations start only when enabled. The preference falls back to the manager's
            // default when it was never written.
            if (FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_enable_conversations", FlipboardManager.instance.conversationsEnabledByDefault)) {
                Flipchat.initialize();
            }
            Intent i = getRootIntent(this);
            startActivity(i);
        }
        // a link the app was opened with (a push notification's tap, a section's or an invite's web
        // link) shows over the first screen
        if (intent.getData() != null) {
            FlipboardUrlHandler.handleUrl(this, intent.getData(), intent.getExtras(), null);
        }
        // Finishing at once with no transition keeps this screen off the back stack, below the
        // screen it started.
        overridePendingTransition(0, 0);
        finish();
    }

    public static Intent getRootIntent(Context context) {
        return FlipboardManager.instance.getRootScreenStyle() == FlipboardManager$RootScreenStyle.TAB ? new Intent(context, MainActivity.class) : new Intent(context, TOCActivity.class);
    }

    public static boolean isFirstLaunch() {
        // Phones need a second flag. After do_first_launch is false, the first launch still counts
        // as unfinished until do_first_launch_category is also false. For example, a phone with
        // do_first_launch false and no category key returns true, while a tablet with
        // do_first_launch false returns false.
        boolean firstLaunch = FlipboardManager.instance.sharedPreferences.getBoolean("do_first_launch", true);
        if (!firstLaunch && FlipboardApplication.instance.isPhone()) {
            return FlipboardManager.instance.sharedPreferences.getBoolean("do_first_launch_category", true);
        }
        return firstLaunch;
    }
}
