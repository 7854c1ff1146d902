package flipboard.activities;

/**
 * After a flipmag page was shown, inserts the next ad page if the ad manager has one for it.
 */
class DetailActivity$5$1$1 implements Runnable {
    final DetailActivity$5$1 task;

    DetailActivity$5$1$1(DetailActivity$5$1 task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (!task.observer.activity.isFinishing()) {
            task.observer.activity.insertAdPage();
        }
    }
}
