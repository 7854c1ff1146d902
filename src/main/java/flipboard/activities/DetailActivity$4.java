package flipboard.activities;

/**
 * Background task that creates the ad manager for the shown item and starts loading its ads.
 */
class DetailActivity$4 implements Runnable {
    final DetailActivity activity;
    final int currentViewIndex;

    DetailActivity$4(DetailActivity activity, int currentViewIndex) {
        this.activity = activity;
        this.currentViewIndex = currentViewIndex;
    }

    @Override
    public final void run() {
        activity.refreshAds(currentViewIndex, false);
    }
}
