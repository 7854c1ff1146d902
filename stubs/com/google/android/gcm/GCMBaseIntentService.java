// Stand-in for com.google.android.gcm.GCMBaseIntentService from the GCM client helper (gcm.jar),
// never published to Maven Central. It turns the GCM registration and message intents into the
// callbacks the app overrides, under the short names the app uses: b(String) registered,
// c(String) unregistered, a(Context, Intent) message, a(String) error and a(Context, String)
// recoverable error.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    private final String[] senderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        this.senderIds = senderIds;
    }

    /** Called with the id GCM assigned to this device. */
    protected abstract void b(String registrationId);

    /** Called after the device is unregistered, with the id it had. */
    protected abstract void c(String registrationId);

    /** Called for each push message. */
    protected abstract void a(Context context, Intent intent);

    /** Called when registration fails for good. */
    public abstract void a(String errorId);

    /** Called for errors that may go away; returning true means a retry is wanted. */
    protected boolean a(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(this, registrationId);
                b(registrationId);
            } else if (unregistered != null) {
                String oldRegistrationId = GCMRegistrar.f(this);
                GCMRegistrar.setRegistrationId(this, "");
                c(oldRegistrationId);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                if (a(this, error)) {
                    GCMRegistrar.register(this, senderIds);
                }
            } else if (error != null) {
                a(error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if (!"deleted_messages".equals(intent.getStringExtra("message_type"))) {
                a(this, intent);
            }
        }
    }
}
