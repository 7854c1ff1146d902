package flipboard.activities;

/**
 * Runs on the main thread shortly after the first page is shown and inserts an ad page if the
 * ad manager already has one ready.
 */
class DetailActivity$3 implements Runnable {
    final DetailActivity activity;

    DetailActivity$3(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The ad manager is made in the background by initAds; until it exists there is no ad.
        if (activity.adManager != null && !activity.isFinishing()) {
            activity.insertAdPage();
        }
    }
}
