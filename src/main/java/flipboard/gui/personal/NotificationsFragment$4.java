package flipboard.gui.personal;

/**
 * Ends the pull-to-refresh spinner once the refreshed notifications are in.
 */
class NotificationsFragment$4 implements Runnable {
    final NotificationsFragment fragment;

    NotificationsFragment$4(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
