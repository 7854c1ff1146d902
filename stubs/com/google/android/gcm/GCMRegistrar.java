// Stand-in for com.google.android.gcm.GCMRegistrar, the GCM client helper (gcm.jar), which was
// never published to Maven Central. As in the real helper, registration state lives in the
// "com.google.android.gcm" preferences and registering sends a request to the Google services
// package; where that package is missing (as here) checkDevice fails and no registration id ever
// arrives.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
    static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
    private static final String PROPERTY_ON_SERVER_LIFESPAN = "onServerLifeSpan";
    private static final long DEFAULT_ON_SERVER_LIFESPAN_MS = 1000L * 3600 * 24 * 7;

    private GCMRegistrar() {
    }

    /**
     * checkDevice: throws UnsupportedOperationException when the device lacks the Google
     * services package that delivers GCM messages.
     */
    public static void checkDevice(Context context) {
        // Only the package is checked here, whereas the GCM helper also throws
        // UnsupportedOperationException when the API level is below 8.
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /**
     * checkManifest: throws IllegalStateException when the app does not declare its
     * C2D_MESSAGE permission.
     */
    public static void checkManifest(Context context) {
        // Only the permission is checked here, whereas the GCM helper also throws
        // IllegalStateException when no receiver is guarded by the
        // com.google.android.c2dm.permission.SEND permission.
        String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }
    }

    public static void register(Context context, String... senderIds) {
        setRegisteredOnServer(context, false);
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        intent.putExtra("sender", senders.toString());
        context.startService(intent);
    }

    /**
     * unregister: asks the Google services package to drop this app's registration.
     */
    public static void unregister(Context context) {
        setRegisteredOnServer(context, false);
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(intent);
    }

    /**
     * getRegistrationId: the stored id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        // The stored id is returned whatever app version stored it, whereas the GCM helper returns
        // "" after an app update so that the app registers again.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * isRegisteredOnServer: true while the server flag is set and has not expired.
     */
    public static boolean isRegisteredOnServer(Context context) {
        SharedPreferences prefs = getPreferences(context);
        boolean isRegistered = prefs.getBoolean(PROPERTY_ON_SERVER, false);
        if (isRegistered) {
            long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
            if (System.currentTimeMillis() > expirationTime) {
                return false;
            }
        }
        return isRegistered;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences prefs = getPreferences(context);
        long lifespan = prefs.getLong(PROPERTY_ON_SERVER_LIFESPAN, DEFAULT_ON_SERVER_LIFESPAN_MS);
        prefs.edit()
                .putBoolean(PROPERTY_ON_SERVER, flag)
                .putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, System.currentTimeMillis() + lifespan)
                .apply();
    }

    public static void setRegisterOnServerLifespan(Context context, long lifespan) {
        getPreferences(context).edit().putLong(PROPERTY_ON_SERVER_LIFESPAN, lifespan).apply();
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
