/*
 * Binds ProfileFragmentScrolling's views for Butter Knife: inject stores the profile header view
 * in the target and attaches debounced click handlers to the find-friends and settings buttons,
 * all looked up in the given source view. reset clears only the header field.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;
import flipboard.gui.section.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewInjector<T extends ProfileFragmentScrolling> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if the id is missing from the source, so any layout passed in
        // must contain the header, find-friends and settings views.
        target.headerView = (ProfileHeaderView) finder.castView((View) finder.findRequiredView(source, R.id.profile_header_view, "field 'headerView'"), R.id.profile_header_view, "field 'headerView'");

        ((View) finder.findRequiredView(source, R.id.profile_button_find_friends, "method 'onClickFindFriends'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Opens the people suggested for the current user to follow (the find-people
                // screen), with "profile" as the source.
                ActivityUtil.openUserFragment(target.getActivity(), FlipboardManager.instance.user.uid, "profile");
            }
        });
        ((View) finder.findRequiredView(source, R.id.profile_button_settings, "method 'onClickSettings'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Starts the settings screen from the fragment's own activity.
                target.startActivity(new Intent(target.getActivity(), SettingsActivity.class));
            }
        });
    }

    @Override
    public void reset(T target) {
        // The click listeners stay on their views; only the held header reference is dropped.
        target.headerView = null;
    }
}
