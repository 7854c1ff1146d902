package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;

/**
 * Click handler for the login button on the non-English signed-out view. It is debounced the same
 * way, so a quick double tap launches LoginActivity only once.
 */
class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2 extends DebouncingOnClickListener {
    final NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector injector;
    final NotificationsFragment$AccountLoginViewClickHandler handler;

    NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2(NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector notificationsFragment$AccountLoginViewClickHandler$$ViewInjector,
                                                                       NotificationsFragment$AccountLoginViewClickHandler notificationsFragment$AccountLoginViewClickHandler) {
        super();
        this.injector = notificationsFragment$AccountLoginViewClickHandler$$ViewInjector;
        this.handler = notificationsFragment$AccountLoginViewClickHandler;
    }

    @Override
    public final void doClick(View view) {
        // This starts the activity from the fragment rather than the activity, so any result is
        // delivered back to this fragment.
        this.handler.fragment.startActivity(new Intent(this.handler.fragment.getActivity(), LoginActivity.class));
    }
}
