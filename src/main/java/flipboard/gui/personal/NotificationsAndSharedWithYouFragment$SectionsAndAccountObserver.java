/*
 * Watches the manager's section and account messages and, when a Flipboard account has been
 * created, asks the fragment to rebuild its content on the main thread, so the login prompt gives
 * way to the notification list.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

class NotificationsAndSharedWithYouFragment$SectionsAndAccountObserver implements Observer {
    final NotificationsAndSharedWithYouFragment fragment;

    private NotificationsAndSharedWithYouFragment$SectionsAndAccountObserver(NotificationsAndSharedWithYouFragment f) {
        fragment = f;
    }

    /**
     * The byte argument is ignored; this constructor only gives the fragment a non-private way to
     * build the observer.
     */
    NotificationsAndSharedWithYouFragment$SectionsAndAccountObserver(NotificationsAndSharedWithYouFragment f, byte b) {
        this(f);
    }

    @Override
    public final void update(Object target, Object arg, Object param) {
        if ((FlipboardManager.SectionsAndAccountMessage) arg == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            // after an account is created, refresh the page
            NotificationsAndSharedWithYouFragment.reloadContentView(fragment);
        }
    }
}
