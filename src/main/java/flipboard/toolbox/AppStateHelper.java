/*
 * Tracks whether any of the app's activities is started by listening to the application's activity
 * lifecycle, and notifies observers only when the app moves between foreground and background. One
 * lazily created instance registers itself with the application. Its started set and foreground
 * flag change under the instance lock in the start and stop callbacks, while observers are told
 * outside it. The initial state comes from the process importance, because activities started
 * before registration are never reported to the set.
 */
package flipboard.toolbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import flipboard.app.FlipboardApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells observers when the app goes to the background (no activity of it started) and comes back
 * to the foreground; the activity that caused it is the argument.
 */
public class AppStateHelper extends Observable<AppStateHelper, AppStateHelper$Message, Activity>
        implements Application.ActivityLifecycleCallbacks {
    private static AppStateHelper instance;

    private final Set<Activity> startedActivities = new HashSet<>();
    private boolean foreground;

    private AppStateHelper(Application application) {
        foreground = isProcessInForeground(application);
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized AppStateHelper getInstance() {
        if (instance == null) {
            // Needs FlipboardApplication.instance to be set already, since the constructor
            // registers the callbacks on it.
            instance = new AppStateHelper(FlipboardApplication.instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    private static boolean isProcessInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may give null; then, and when this pid isn't listed, the process
        // counts as background.
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean changed;
        synchronized (this) {
            startedActivities.add(activity);
            // Only the first start after being in the background changes state; further starts, or
            // the same activity twice (the set keeps one entry), notify nothing.
            changed = !foreground;
            foreground = true;
        }
        // Observers run outside the lock, so they don't hold this object's monitor while reacting.
        if (changed) {
            notifyObservers(AppStateHelper$Message.FOREGROUNDED, activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean changed;
        synchronized (this) {
            startedActivities.remove(activity);
            // an activity being recreated (rotation) is started again right away
            changed = foreground && startedActivities.isEmpty() && !activity.isChangingConfigurations();
            if (changed) {
                foreground = false;
            }
        }
        if (changed) {
            notifyObservers(AppStateHelper$Message.BACKGROUNDED, activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
