package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Wires both signed-out buttons to their handlers. Both ids are required, so the inflated layout
 * must contain them.
 */
public class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector<T extends NotificationsFragment$AccountLoginViewClickHandler>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        ((View) finder.findRequiredView(source, R.id.create_account_action, "method \'onClickCreateAccount\'"))
                .setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$1(this, target));
        ((View) finder.findRequiredView(source, R.id.login_action, "method \'onClickLogin\'"))
                .setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2(this, target));
    }

    /**
     * There are no fields to clear, because the listeners keep their own reference to the handler.
     */
    @Override
    public void reset(T target) {
    }
}
