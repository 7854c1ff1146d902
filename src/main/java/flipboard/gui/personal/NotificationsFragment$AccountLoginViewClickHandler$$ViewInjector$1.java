package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.ActivityUtil;

/**
 * Click handler for the create-account button on the non-English signed-out view. Debouncing drops
 * a second tap that arrives within the same frame, so only one screen opens.
 */
class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$1 extends DebouncingOnClickListener {
    final NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector injector;
    final NotificationsFragment$AccountLoginViewClickHandler handler;

    NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$1(NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector notificationsFragment$AccountLoginViewClickHandler$$ViewInjector,
                                                                       NotificationsFragment$AccountLoginViewClickHandler notificationsFragment$AccountLoginViewClickHandler) {
        super();
        this.injector = notificationsFragment$AccountLoginViewClickHandler$$ViewInjector;
        this.handler = notificationsFragment$AccountLoginViewClickHandler;
    }

    @Override
    public final void doClick(View view) {
        // The "notification_list" tag identifies where the signup began. Creating an account then
        // triggers the content rebuild through the account observer.
        ActivityUtil.openCreateAccountWithInvite(this.handler.fragment.getActivity(), "notification_list");
    }
}
