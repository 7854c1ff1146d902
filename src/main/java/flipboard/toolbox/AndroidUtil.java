/*
 * Static helpers for Android app code that share no state besides two public debug flags. They
 * cover pixel sizes of the screen and window decorations, walking and rearranging view
 * hierarchies, and small UI actions such as toasts, keyboard hiding, shaking and clipboard copies.
 * They also blend colors, pull links out of text, and answer questions about intents, packages,
 * permissions and the device. Each method stands alone; the only links are getMetrics feeding the
 * activity screen sizes, getStatusBarHeight feeding getDisplayHeight, and isIntentAvailable
 * guarding createOpenIntent.
 */
package flipboard.toolbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Android helpers: screen sizes, views, keyboard, intents, colors and packages.
 */
public class AndroidUtil {
    /** Turns on StrictMode checks in debug builds. */
    public static boolean strictMode;
    /** Turns on extra consistency checks in debug builds. */
    public static boolean debugChecks;

    /** Side of the window for {@link #getInset(Activity, int)}. */
    private static final int INSET_TOP = 1;
    private static final int INSET_BOTTOM = 2;

    // ---- sizes

    public static int dpToPx(float dp, Context context) {
        // Density scales dp to pixels, so 10 dp at density 1.5 gives 15 px; rounding to the
        // nearest pixel keeps a result like 14.6 from dropping to 14.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Rounds a pixel dimension to a whole pixel size the way resources do: a non-zero size is at
     * least one pixel.
     */
    public static int toPixelSize(float pixels, Context context) {
        // Adding 0.5 and casting rounds positive values to the nearest pixel: 2.4 becomes 2 and
        // 2.6 becomes 3.
        int size = (int) (pixels + 0.5f);
        // A positive size under half a pixel, such as 0.3, would round to 0 and vanish, so it
        // becomes 1; zero and negative inputs keep what the cast gives (-0.7 truncates toward zero
        // to 0).
        if (size == 0 && pixels > 0) {
            size = 1;
        }
        return size;
    }

    public static int getScreenWidth() {
        // Reads the system resources' metrics, so no context is needed; the activity overloads
        // below ask the activity's default display instead.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills a fresh DisplayMetrics on each call, so the size is that display's current one.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Height the activity can show content in: the screen height without the status bar.
     */
    public static int getDisplayHeight(Activity activity) {
        // Example: a 1920-pixel screen with a 63-pixel status bar gives 1857; when the status bar
        // dimension isn't found its height counts as 0.
        return getScreenHeight(activity) - getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform dimension by name; getIdentifier returns 0 when it doesn't exist,
        // which the check below turns into a height of 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Pixels the window decoration takes at the top (the action bar) or at the bottom (the
     * navigation bar).
     */
    public static float getInset(Activity activity, int side) {
        if (side == INSET_TOP) {
            // Reads actionBarSize from the activity's theme; a theme without it yields the default
            // 0, and the TypedArray is recycled once read.
            TypedArray a = activity.obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
            float size = a.getDimension(0, 0);
            a.recycle();
            return size;
        } else if (side == INSET_BOTTOM) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            // Same name lookup as getStatusBarHeight, but getDimension keeps the fractional value
            // instead of rounding to a pixel size.
            return id > 0 ? res.getDimension(id) : 0;
        }
        // Any side other than the two constants gives 0.
        return 0;
    }

    // ---- views

    public static int[] getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Position of the view within the ancestor, summing the offsets of the views in between.
     */
    public static int[] getRelativeLocation(View view, View ancestor) {
        int[] location = new int[2];
        View v = view;
        // Each step adds the view's offset in its parent and climbs one level until the ancestor
        // is reached, so passing the ancestor itself gives (0, 0).
        while (v != ancestor) {
            location[0] += v.getLeft();
            location[1] += v.getTop();
            View parent = (View) v.getParent();
            // Scrolling of the parents in between moves their children, so it is subtracted, while
            // the ancestor's own scroll is left in. Example: a view at left 10 in a parent at left
            // 20 scrolled by 5 gives x = 10 - 5 + 20 = 25.
            if (parent != ancestor) {
                location[0] -= parent.getScrollX();
                location[1] -= parent.getScrollY();
            }
            v = parent;
        }
        return location;
    }

    /**
     * The views beside the view and beside each of its parents, up to (not including) the root.
     */
    public static List<View> getSiblingViews(View view, View root) {
        List<View> siblings = new ArrayList<>();
        View v = view;
        // Stops at the root or at the first parent that isn't a ViewGroup, so the root's own
        // siblings are never included and a view equal to the root gives an empty list.
        while (v != root && v.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v.getParent();
            // Collected nearest level first, each level in child order, skipping the view on the
            // path.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child != v) {
                    siblings.add(child);
                }
            }
            v = parent;
        }
        return siblings;
    }

    /**
     * Sets clipping of the view's parents, up to and including the root.
     */
    public static void setClipChildren(View view, View root, boolean clip) {
        View v = view;
        // Each parent on the path gets both clip flags; the root is changed when reached as a
        // parent, nothing above it is, and a view equal to the root changes nothing.
        while (v != root && v.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.setClipChildren(clip);
            parent.setClipToPadding(clip);
            v = parent;
        }
    }

    /**
     * Puts the view in the place of the current one in its parent, with the current one's layout
     * params when asked to.
     */
    public static void replaceView(View view, View current, boolean useCurrentLayoutParams) {
        ViewGroup parent = (ViewGroup) current.getParent();
        // The new view takes over the current view's exact index in its parent.
        int index = parent.indexOfChild(current);
        ViewGroup.LayoutParams params = useCurrentLayoutParams ? current.getLayoutParams() : view.getLayoutParams();
        // Removing first frees that index for the new view.
        parent.removeViewAt(index);
        // A view that still has a parent can't be added elsewhere (addView throws
        // IllegalStateException), so it is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (params != null) {
            parent.addView(view, index, params);
        } else {
            parent.addView(view, index);
        }
    }

    public static boolean isVisibleOnScreen(View view) {
        Rect rect = new Rect();
        // isShown requires this view and all its ancestors to be visible; getGlobalVisibleRect
        // adds that some part isn't clipped, so a view scrolled fully out of its parent counts as
        // not visible.
        return view.isShown() && view.getGlobalVisibleRect(rect);
    }

    /**
     * Changes the visibility only when it differs, so no layout pass is requested for nothing.
     */
    public static void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setLayerType(View view, int layerType) {
        if (view.getLayerType() != layerType) {
            view.setLayerType(layerType, null);
        }
    }

    public static void setupPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setFilterBitmap(true);
    }

    /**
     * A short sideways shake, used to point at a field with wrong input.
     */
    public static Animator createShakeAnimator(View view) {
        // Pixel offsets swing 25 each way twice, then 15 and 6, ending at 0; the animator comes
        // back unstarted, so the caller starts it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(500);
        return animator;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Without a focused view the decor view still supplies the window's token, so the
            // keyboard can be hidden when nothing has focus.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves both as the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    // ---- colors

    /**
     * Draws the color over the base color and returns the result ("source over").
     */
    public static int blendColors(int color, int base) {
        float a = Color.alpha(color) / 255f;
        // b is the base's share once the top color's coverage is taken out; a + b is the result's
        // opacity.
        float b = Color.alpha(base) / 255f * (1 - a);
        float outA = a + b;
        // Both fully transparent: this avoids dividing by 0.
        if (outA == 0) {
            return Color.TRANSPARENT;
        }
        // Each channel is the coverage-weighted average. Example: red at alpha 128 (a about 0.502)
        // over opaque blue gives b about 0.498 and outA 1, so red 128, blue 127 at alpha 255.
        int r = Math.round((Color.red(color) * a + Color.red(base) * b) / outA);
        int g = Math.round((Color.green(color) * a + Color.green(base) * b) / outA);
        int bl = Math.round((Color.blue(color) * a + Color.blue(base) * b) / outA);
        return Color.argb(Math.round(outA * 255), r, g, bl);
    }

    // ---- text

    public static String concat(String... parts) {
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            result.append(part);
        }
        return result.toString();
    }

    /**
     * The web links in the text, in order, leaving out links not longer than minLength.
     */
    public static Set<String> findLinks(String text, int minLength) {
        // A LinkedHashSet keeps links in the order first found and drops repeats.
        Set<String> links = new LinkedHashSet<>();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String link = matcher.group();
            // Strictly longer: with minLength 10 a 10-character link is left out and an
            // 11-character one kept.
            if (link.length() > minLength) {
                links.add(link);
            }
        }
        return links;
    }

    // ---- intents and packages

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as an
        // implicit startActivity resolves them.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A chooser for opening the URL, or null when no app can open it.
     */
    public static Intent createOpenIntent(Context context, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The check is made on the view intent itself, since that is what the chosen app must
        // handle.
        if (!isIntentAvailable(context, intent)) {
            return null;
        }
        return Intent.createChooser(intent, chooserTitle);
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // No handler check is made here, so startActivity throws ActivityNotFoundException when no
        // app can view the URI.
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        // During an incoming IPC call this checks the calling process, otherwise this app itself.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Date the installed package was built into this device (its last update), as yyyy-MM-dd.
     */
    public static String getBuildDate(Context context) {
        long time;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            time = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package can't be found, the modification time of the installed code file
            // is used instead.
            time = new File(context.getPackageCodePath()).lastModified();
        }
        // Locale.US keeps the digits ASCII on every device; the time zone is the device default.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    // ---- device

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard.inKeyguardRestrictedInputMode();
    }

    /**
     * True for devices with enough memory for the heavier features: not a low-RAM device and at
     * least 64 MB heap per app.
     */
    public static boolean meetsDeviceRequirements(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes, so a device reporting 48 fails
        // even when not low-RAM.
        return !am.isLowRamDevice() && am.getMemoryClass() >= 64;
    }

    /**
     * Total size in bytes of the files under the folder.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        // listFiles gives null when the path isn't a readable directory, which counts as size 0.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Directories recurse, so files at any depth are summed; directory entries
                // themselves add nothing.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }
}
