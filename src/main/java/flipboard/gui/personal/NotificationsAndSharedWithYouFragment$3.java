package flipboard.gui.personal;

import android.content.res.Resources;
import android.view.View;

import flipboard.app.R;

import java.util.List;

/**
 * Applies a list built off the main thread to the adapter and shows or hides the empty-state text.
 */
class NotificationsAndSharedWithYouFragment$3 implements Runnable {
    final NotificationsAndSharedWithYouFragment fragment;
    final List sections;
    final boolean showEmptyState;
    final Resources resources;

    NotificationsAndSharedWithYouFragment$3(NotificationsAndSharedWithYouFragment f, List l, boolean b, Resources r) {
        fragment = f;
        sections = l;
        showEmptyState = b;
        resources = r;
    }

    @Override
    public void run() {
        // The adapter is updated even when empty, so the header and shelf rows stay visible above
        // the empty message.
        fragment.adapter.setItems(sections);
        if (showEmptyState) {
            fragment.emptyStateText.setText(resources.getString(R.string.notif_is_empty_title));
            fragment.emptyStateText.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyStateText.setVisibility(View.GONE);
        }
    }
}
