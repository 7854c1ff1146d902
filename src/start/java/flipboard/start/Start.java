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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import flipboard.server.FlapServer;
import flipboard.service.FlipboardManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: runs the app in its host, Robolectric. With no arguments it sends the
 * MAIN/LAUNCHER intent to the launcher activity, follows each activity that is started, then prints
 * the activity reached and the texts on its screen and writes a PNG screenshot of it. Given an
 * activity class (and key=value string extras) it opens that screen the same way. The API server
 * stand-in runs for the while on a free local port, and the app's server setting points at it.
 *
 * <pre>mvn -q test-compile exec:java -Dexec.args="[activity-class] [key=value ...]"</pre>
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
        // The app's API server is the local stand-in, on a free port that the server setting names.
        FlapServer server = new FlapServer(0);
        server.start();
        FlipboardManager.instance.sharedPreferences.edit().putString("server_baseurl", server.getBaseUrl()).commit();
        System.out.println("API server stand-in: " + server.getBaseUrl());
        String target = args.length > 0 && !args[0].contains("=") ? args[0] : "flipboard.activities.LaunchActivity";
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (args.length == 0) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                intent.putExtra(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        Activity activity = open(Class.forName(target).asSubclass(Activity.class), intent);
        // Follow the activities each screen starts, as Android would, up to a sane depth.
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
