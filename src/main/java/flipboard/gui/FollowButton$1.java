package flipboard.gui;

import android.view.View;

import flipboard.service.HintManager;

/**
 * Tapping the label follows the section. Unfollowing goes through setFollowing(false) from
 * elsewhere.
 */
class FollowButton$1 implements View.OnClickListener {
    final FollowButton view;

    FollowButton$1(FollowButton view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setFollowing(true);
        if (view.clickListener != null) {
            view.clickListener.onClick(view);
        }
        if (view.sectionLink != null && view.sectionLink.isTopic()) {
            HintManager.instance.logHintAction("followTopicButtonTapped");
        }
    }
}
