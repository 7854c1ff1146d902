package flipboard.gui.personal;

import android.content.res.Resources;

import flipboard.app.R;

import java.util.List;

/**
 * Applies a prepared item list to the adapter on the main thread. It shows or hides the
 * empty-state text depending on the flag computed beforehand.
 */
class NotificationsFragment$3 implements Runnable {
    final NotificationsFragment fragment;
    final List items;
    final boolean showEmptyState;
    final Resources resources;

    NotificationsFragment$3(NotificationsFragment fragment, List list, boolean showEmptyState, Resources resources) {
        this.fragment = fragment;
        this.items = list;
        this.showEmptyState = showEmptyState;
        this.resources = resources;
    }

    @Override
    public void run() {
        this.fragment.adapter.setItems(this.items);
        if (this.showEmptyState) {
            this.fragment.emptyStateText.setText(this.resources.getString(R.string.notifications_empty_message));
            // 0 is View.VISIBLE and 8 is View.GONE, so the empty state takes no space when hidden.
            this.fragment.emptyStateText.setVisibility(0);
            return;
        }
        this.fragment.emptyStateText.setVisibility(8);
    }
}
