package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Wires the two login-view buttons to their handlers. Nothing is unbound on reset, since the
 * handler holds no view fields.
 */
public class NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector<T extends NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler>
        implements ButterKnife.Injector<T>
{
    @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The lookup is passed a label naming the handler method, even though the listener class
        // does the work.
        view = (View) finder.findRequiredView(source, R.id.create_account_action, "method 'onClickCreateAccount'");
        view.setOnClickListener(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$1(this, target));
        view = (View) finder.findRequiredView(source, R.id.login_action, "method 'onClickLogin'");
        view.setOnClickListener(new NotificationsAndSharedWithYouFragment$AccountLoginViewClickHandler$$ViewInjector$2(this, target));
    }

    @Override public void reset(T target) {}
}
