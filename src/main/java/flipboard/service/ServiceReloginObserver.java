/*
 * Turns a service's request to sign in again into a launch of ServiceLoginActivity for that
 * service, started from the activity the subclass supplies. The intent is built on the calling
 * thread, and only the startActivity call is posted to the main thread through FlipboardManager.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;

/**
 * Result observer of a request made with the user's account of another service. When that
 * service wants the user to sign in again, reloginToService opens its login screen.
 */
public abstract class ServiceReloginObserver implements Flap$TypedResultObserver<Object> {

    /**
     * The activity the login screen is opened from; null when it is gone.
     */
    protected abstract FlipboardActivity getActivity();

    /**
     * Only serviceId goes into the intent; serviceName is not used. Nothing happens when
     * getActivity returns null.
     */
    public void reloginToService(String serviceName, String serviceId) {
        final FlipboardActivity activity = getActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, ServiceLoginActivity.class);
            intent.putExtra("service", serviceId);
            intent.putExtra("viewSectionAfterSuccess", false);
            FlipboardManager.instance.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }
}
