/*
 * Observes ad manager messages and reacts only to a received ad, posting its insertion to the main
 * thread.
 */
package flipboard.gui.section;

import flipboard.model.Ad;
import flipboard.service.FLAdManager$Message;
import flipboard.toolbox.Observer;

class SectionFragment$49 implements Observer {

    final SectionFragment fragment;

    SectionFragment$49(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void update(Object sender, Object message, Object arg) {
        FLAdManager$Message adMessage = (FLAdManager$Message) message;
        // The cast runs for every message, so arg must be an Ad or null whatever the message is.
        Ad ad = (Ad) arg;
        switch (adMessage) {
            case AD_RECEIVED:
                fragment.flipboardManager.postToMainThread(new SectionFragment$49$1(this, ad));
            default:
                break;
        }
    }
}
