/*
 * Posts a source-muted message on the user's message bus when run, for that bus's subscribers to
 * react to.
 */
package flipboard.service;

import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$SourceMuted;

public class PostSourceMutedRunnable implements Runnable {
    final User user;

    public PostSourceMutedRunnable(User user) {
        this.user = user;
    }

    @Override
    public void run() {
        user.messageBus.post(new SectionFragment$SourceMuted());
    }
}
