package flipboard.gui;

import android.view.View;

/**
 * Tapping the icon (shown while the section is followed) asks to unfollow it.
 */
class FollowButton$2 implements View.OnClickListener {
    final FollowButton view;

    FollowButton$2(FollowButton view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setFollowing(false);
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
    }
}
