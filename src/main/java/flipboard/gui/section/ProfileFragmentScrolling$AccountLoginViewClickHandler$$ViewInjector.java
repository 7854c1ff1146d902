/*
 * Attaches debounced click handlers for the create-account button and the login link found in the
 * source view. Both handlers reach the owning fragment through the target's fragment field.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.util.ActivityUtil;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector<T extends ProfileFragmentScrolling.AccountLoginViewClickHandler> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        ((View) finder.findRequiredView(source, R.id.create_account_button, "method 'onClickCreateAccount'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Opens account creation from the fragment's activity, with "profile" as the
                // source.
                ActivityUtil.openCreateAccountWithInvite(target.fragment.getActivity(), "profile");
            }
        });

        ((View) finder.findRequiredView(source, R.id.log_in_link, "method 'onClickLogin'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Starts the login screen from the fragment's activity.
                target.fragment.startActivity(new Intent(target.fragment.getActivity(), LoginActivity.class));
            }
        });
    }

    /**
     * Nothing to clear, since inject stores no views in the target.
     */
    @Override
    public void reset(T target) {
    }
}
