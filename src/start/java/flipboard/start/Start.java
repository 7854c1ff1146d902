package flipboard.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import flipboard.io.NetworkManager;
import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: runs the app in its host, Robolectric. With no arguments it sends the
 * MAIN/LAUNCHER intent to the launcher activity, follows each activity that is started, then prints
 * the activity reached and the texts on its screen and writes a PNG screenshot of it. Given an
 * activity class (and key=value string extras) it opens that screen the same way. Each click:TEXT
 * argument then taps, in order, the visible view showing TEXT on the screen reached, as a user would,
 * and follows the activities that starts (a fresh install reaches the root screen with
 * click:Continue on the first-run screen). The API server stand-in runs for the while on a free
 * local port, and the app's server setting points at it.
 *
 * <pre>mvn -q test-compile exec:exec -Dstart.args="[activity-class] [key=value ...] [click:TEXT ...]"</pre>
 * (quote a TEXT with spaces: -Dstart.args="click:'Sign in'")
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] arguments) {
        // The run happens in Robolectric's own class loader: the arguments travel as a property.
        System.setProperty("start.args", String.join("\u0000", arguments));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String joined = System.getProperty("start.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0000");
        // The app's API server and its ad server are the local stand-in, on a free port that the two settings name.
        FlapServer server = new FlapServer(0);
        server.start();
        FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl", server.getBaseUrl())
                .putString("adserver_baseurl", server.getBaseUrl()).commit();
        // no Google Play services here: binding to their advertising-id service fails, as on a
        // device without them (the Facebook SDK asks for it)
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the server files the app fetched at start, before the setting named the stand-in, are
        // fetched again as when the network comes back
        NetworkManager.instance.pauseNetwork();
        NetworkManager.instance.resumeNetwork();
        System.out.println("API server stand-in: " + server.getBaseUrl());
        String target = args.length > 0 && !args[0].contains("=") && !args[0].startsWith("click:") ? args[0] : "flipboard.activities.LaunchActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (args.length == 0 || args[0].startsWith("click:")) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0 && !arg.startsWith("click:")) {
                intent.putExtra(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        Activity activity = follow(open(Class.forName(target).asSubclass(Activity.class), intent));
        for (String arg : args) {
            if (arg.startsWith("click:")) {
                look();
                View view = findText(activity.getWindow().getDecorView(), arg.substring("click:".length()));
                if (view == null || !view.performClick()) {
                    throw new IllegalArgumentException("nothing to click shows \"" + arg.substring(6) + "\" on " + activity.getClass().getName());
                }
                System.out.println("clicked " + arg.substring(6));
                activity = follow(activity);
            }
        }
        look();
        System.out.println("activity reached: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
        String png = System.getProperty("start.screenshot", "target/screen.png");
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        server.stop();
    }

    /** A user looks at the screen a moment, so background work (the server's answers) lands. */
    private static void look() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Follows the activities each screen starts, as Android would, up to a sane depth; answers the last. */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        for (int hops = 0; hops < 10; hops++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started " + next.getComponent().getClassName());
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The first visible view under view whose text is exactly text (or that holds such a view and is clickable). */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found.isClickable() || !view.isClickable() ? found : view;
                }
            }
        }
        return null;
    }

    private static <T extends Activity> Activity open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controller.setup();
        return controller.get();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
