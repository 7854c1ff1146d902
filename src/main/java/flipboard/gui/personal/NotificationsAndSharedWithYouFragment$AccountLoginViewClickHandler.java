/*
 * Holds the fragment that the login-screen click listeners act on.
 */
package flipboard.gui.personal;

class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler(NotificationsAndSharedWithYouFragment f) {
        fragment = f;
    }
}
