package flipboard.gui;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Runs the follow request in the background, passing the button's from value as the origin.
 */
class FollowButton$4 implements Runnable {
    final FollowButton button;
    final Section section;

    FollowButton$4(FollowButton button, Section section) {
        this.button = button;
        this.section = section;
    }

    @Override
    public void run() {
        // button.from is read when this runs, not when the task was made.
        FlipboardManager.instance.user.followSection(section, button.from);
    }
}
