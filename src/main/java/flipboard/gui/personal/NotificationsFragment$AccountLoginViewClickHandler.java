/*
 * Receives the sign-up and sign-in taps of the signed-out notifications view for its fragment.
 */
package flipboard.gui.personal;

/**
 * Target of the sign-up and sign-in buttons on the signed-out notifications view.
 */
class NotificationsFragment$AccountLoginViewClickHandler {
    final NotificationsFragment fragment;

    NotificationsFragment$AccountLoginViewClickHandler(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
