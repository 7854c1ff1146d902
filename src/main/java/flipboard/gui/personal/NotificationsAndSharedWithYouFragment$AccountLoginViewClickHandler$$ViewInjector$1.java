package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.ActivityUtil;

/**
 * Create-account button handler; the debouncing base class drops rapid repeat clicks.
 */
class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$1 extends DebouncingOnClickListener {
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector injector;
    final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler handler;

    NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$1(NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector i, NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler h) {
        injector = i;
        handler = h;
    }

    @Override
    public final void doClick(View view) {
        // The source tag matches the one used for the email sign-up view in the same screen.
        ActivityUtil.openCreateAccountWithInvite(handler.fragment.getActivity(), "notification_list");
    }
}
