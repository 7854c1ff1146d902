/*
 * Sets FLAG_DEBUGGABLE on the app's ApplicationInfo before FlipboardApplication.onCreate runs, so
 * any check of that flag during startup sees a debug build.
 */
package flipboard.testing;

import android.content.pm.ApplicationInfo;

import flipboard.app.FlipboardApplication;

/**
 * The app as a debug build (android:debuggable) runs it, which turns on the developer tools
 * (request log, user id on About, debug menus). Tests pick it with @Config(application = ...).
 */
public class DebugBuildApplication extends FlipboardApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        super.onCreate();
    }
}
