/*
 * Posted to the UI thread after muting a source succeeds; announces on the user's message bus that
 * the item is hidden, using the source-muted message.
 */
package flipboard.util;

import flipboard.gui.section.SectionFragment$ItemHidden;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

class SocialHelper$18$1 implements Runnable {
    final SocialHelper$18 outer;

    SocialHelper$18$1(SocialHelper$18 socialHelper$18) {
        this.outer = socialHelper$18;
    }

    @Override
    public void run() {
        FlipboardManager.instance.user.messageBus.post(new SectionFragment$ItemHidden(this.outer.item, R.string.source_muted_message));
    }
}
