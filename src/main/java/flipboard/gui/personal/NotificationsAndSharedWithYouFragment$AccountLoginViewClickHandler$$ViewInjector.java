/*
 * Wires the two buttons of the account-login layout to a handler that only carries the fragment.
 * inject finds the create-account and login views and gives each one a debounced click listener.
 * The create-account listener opens account creation with the source "notification_list", and the
 * login listener starts LoginActivity from the fragment. reset is empty because nothing is stored
 * on the target.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.util.ActivityUtil;

public class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector<T extends NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler>
        implements ButterKnife.Injector<T>
{
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.create_account_action, "method 'onClickCreateAccount'");
        view.setOnClickListener(new CreateAccountClickListener(this, target));
        view = (View) finder.findRequiredView(source, R.id.login_action, "method 'onClickLogin'");
        view.setOnClickListener(new LoginClickListener(this, target));
    }

    @Override public void reset(T target) {}

    /**
     * Holds the handler so that a click reaches the fragment when it happens rather than when it
     * is bound; the injector reference is only kept alongside it.
     */
    static class CreateAccountClickListener extends DebouncingOnClickListener {
        final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector injector;
        final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler handler;

        CreateAccountClickListener(NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector i, NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler h) {
            injector = i;
            handler = h;
        }

        @Override
        public final void doClick(View view) {
            // getActivity() is read at click time, so it reflects whether the fragment is attached
            // at that moment.
            ActivityUtil.openCreateAccountWithInvite(handler.fragment.getActivity(), "notification_list");
        }
    }

    static class LoginClickListener extends DebouncingOnClickListener {
        final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector injector;
        final NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler handler;

        LoginClickListener(NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector i, NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler h) {
            injector = i;
            handler = h;
        }

        @Override
        public final void doClick(View view) {
            // The intent is built from the fragment's current activity and started through the
            // fragment itself.
            handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), LoginActivity.class));
        }
    }
}
