// Stand-in for com.google.android.gcm.GCMBaseIntentService from the GCM client helper (gcm.jar),
// never published to Maven Central. It turns the GCM registration and message intents into the
// callbacks the app overrides: onRegistered, onUnregistered, onMessage, onError and
// onRecoverableError.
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
    protected abstract void onRegistered(String registrationId);

    /** Called after the device is unregistered, with the id it had. */
    protected abstract void onUnregistered(String registrationId);

    /** Called for each push message. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called when registration fails for good. */
    public abstract void onError(String errorId);

    /** Called for errors that may go away; returning true means a retry is wanted. */
    protected boolean onRecoverableError(Context context, String errorId) {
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
                onRegistered(registrationId);
            } else if (unregistered != null) {
                String oldRegistrationId = GCMRegistrar.getRegistrationId(this);
                GCMRegistrar.setRegistrationId(this, "");
                onUnregistered(oldRegistrationId);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                if (onRecoverableError(this, error)) {
                    GCMRegistrar.register(this, senderIds);
                }
            } else if (error != null) {
                onError(error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            // Deleted-messages notices are dropped here silently, whereas the GCM helper reports
            // them through onDeletedMessages.
            if (!"deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onMessage(this, intent);
            }
        }
    }
}
