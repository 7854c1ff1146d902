package flipboard.gui.personal;

/**
 * Stops the refresh spinner once an update has been applied.
 */
class NotificationsAndSharedWithYouFragment$4 implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$4(NotificationsAndSharedWithYouFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
