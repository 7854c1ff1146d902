/*
 * Wraps an app Context to answer whether the com.tencent.mm package is installed on the device.
 */
package flipboard.service;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Sign-in and sharing through WeChat, offered only in builds for China.
 */
public class WeChatServiceManager {
    final Context context;

    public WeChatServiceManager(Context context) {
        this.context = context;
    }

    /**
     * True when the WeChat app is on the device.
     */
    public final boolean isWeChatInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is present.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
