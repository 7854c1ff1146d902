package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;

/**
 * Login button handler that starts the login screen from the fragment's own activity.
 */
class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$2 extends DebouncingOnClickListener {
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector injector;
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler handler;

    NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$2(NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector i, NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler h) {
        injector = i;
        handler = h;
    }

    @Override
    public final void doClick(View view) {
        // The intent uses the fragment's activity as its context and is started through the
        // fragment, so that activity has to be present at click time.
        handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), LoginActivity.class));
    }
}
