package flipboard.gui.personal;

/**
 * Ends the pull-to-refresh spinner.
 */
class TocGridFragment$6 implements Runnable {
    final TocGridFragment fragment;

    TocGridFragment$6(TocGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
