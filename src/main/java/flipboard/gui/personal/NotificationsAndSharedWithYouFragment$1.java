package flipboard.gui.personal;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Swaps the container's only child for a freshly built content view, for example after an account
 * is created.
 */
class NotificationsAndSharedWithYouFragment$1 implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;

    NotificationsAndSharedWithYouFragment$1(NotificationsAndSharedWithYouFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        // Skipped once the fragment is detached, since no inflater context is left.
        if (activity != null) {
            // Inflation happens before removeAllViews, so the old view stays up if building the
            // new one throws.
            View contentView = NotificationsAndSharedWithYouFragment.inflateContentView(fragment, LayoutInflater.from(activity), fragment.container);
            fragment.container.removeAllViews();
            fragment.container.addView(contentView);
        }
    }
}
