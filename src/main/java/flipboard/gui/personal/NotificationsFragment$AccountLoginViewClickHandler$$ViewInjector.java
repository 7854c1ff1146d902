/*
 * Wires the two buttons of the account-login layout for a
 * NotificationsFragment$AccountLoginViewClickHandler. inject finds create_account_action and
 * login_action in source, both required, and gives each a debounced listener that holds the
 * handler. The create-account button opens account creation with an invite, and the login button
 * starts LoginActivity from the handler's fragment. reset does nothing because inject sets no
 * fields on the target.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.util.ActivityUtil;

public class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector<T extends NotificationsFragment$AccountLoginViewClickHandler>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.create_account_action, "method \'onClickCreateAccount\'"))
                .setOnClickListener(new CreateAccountClickListener(this, target));
        ((View) finder.findRequiredView(source, R.id.login_action, "method \'onClickLogin\'"))
                .setOnClickListener(new LoginClickListener(this, target));
    }

    @Override
    public void reset(T target) {
    }

    /**
     * DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a quick
     * double tap opens one screen instead of two.
     */
    static class CreateAccountClickListener extends DebouncingOnClickListener {
        final NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector injector;
        final NotificationsFragment$AccountLoginViewClickHandler handler;

        CreateAccountClickListener(NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector notificationsFragment$AccountLoginViewClickHandler$$ViewInjector,
                                   NotificationsFragment$AccountLoginViewClickHandler notificationsFragment$AccountLoginViewClickHandler) {
            super();
            this.injector = notificationsFragment$AccountLoginViewClickHandler$$ViewInjector;
            this.handler = notificationsFragment$AccountLoginViewClickHandler;
        }

        @Override
        public final void doClick(View view) {
            // The fragment and its activity are read through the handler at click time, not when
            // the listener is built; the "notification_list" string is the same source tag the
            // fragment's email sign-up view passes.
            ActivityUtil.openCreateAccountWithInvite(this.handler.fragment.getActivity(), "notification_list");
        }
    }

    static class LoginClickListener extends DebouncingOnClickListener {
        final NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector injector;
        final NotificationsFragment$AccountLoginViewClickHandler handler;

        LoginClickListener(NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector notificationsFragment$AccountLoginViewClickHandler$$ViewInjector,
                           NotificationsFragment$AccountLoginViewClickHandler notificationsFragment$AccountLoginViewClickHandler) {
            super();
            this.injector = notificationsFragment$AccountLoginViewClickHandler$$ViewInjector;
            this.handler = notificationsFragment$AccountLoginViewClickHandler;
        }

        @Override
        public final void doClick(View view) {
            // Launches from the fragment, with the fragment's current activity as the Intent's
            // context.
            this.handler.fragment.startActivity(new Intent(this.handler.fragment.getActivity(), LoginActivity.class));
        }
    }
}
