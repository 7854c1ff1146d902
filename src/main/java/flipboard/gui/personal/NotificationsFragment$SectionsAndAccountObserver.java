/*
 * Listens on FlipboardManager for account messages and reacts only to FLIPBOARD_ACCOUNT_CREATED,
 * by posting a RebuildContentRunnable to the main thread so the fragment swaps its sign-up content
 * for the notifications list.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;

class NotificationsFragment$SectionsAndAccountObserver implements Observer {
    final NotificationsFragment fragment;

    NotificationsFragment$SectionsAndAccountObserver(NotificationsFragment notificationsFragment) {
        this.fragment = notificationsFragment;
    }

    @Override
    public final void update(Object source, Object arg, Object extra) {
        if (((FlipboardManager.SectionsAndAccountMessage) arg) == FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            FlipboardManager.instance.postToMainThread(new NotificationsFragment.RebuildContentRunnable(this.fragment));
        }
    }
}
