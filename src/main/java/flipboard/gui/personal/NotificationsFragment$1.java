package flipboard.gui.personal;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Rebuilds the fragment's content after an account is created. It runs on the main thread because
 * it touches views.
 */
class NotificationsFragment$1 implements Runnable {
    final NotificationsFragment fragment;

    NotificationsFragment$1(NotificationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = this.fragment.getActivity();
        // The fragment may have detached before this ran. In that case the rebuild is skipped.
        if (activity != null) {
            // The new view is built before removing the old one, so a failure leaves the current
            // content in place.
            View contentView = this.fragment.createContentView(LayoutInflater.from(activity), this.fragment.container);
            this.fragment.container.removeAllViews();
            this.fragment.container.addView(contentView);
        }
    }
}
