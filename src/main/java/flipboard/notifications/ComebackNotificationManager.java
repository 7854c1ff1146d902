/*
 * Keeps one shared observer on the current user. unregisterObserver detaches and clears it, and is
 * synchronized so concurrent calls remove it only once.
 */
package flipboard.notifications;

import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Observer;

/**
 * Watches the user during the bundled home feed's first launch; the watch ends when the first
 * launch is done.
 */
public class ComebackNotificationManager {
    private static Observer<User, User.Message, Object> observer;

    public static synchronized void unregisterObserver() {
        if (observer != null) {
            FlipboardManager.instance.user.removeObserver(observer);
            observer = null;
        }
    }
}
