package flipboard.gui.section.item;

import android.view.View;

import flipboard.activities.SectionTabletActivity;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$47;
import flipboard.util.Log;

/**
 * Overlay click handler: it toggles playback based on the state this view last recorded, not on
 * the manager's live state.
 */
class AudioView$3 implements View.OnClickListener {
    final AudioView audioView;

    AudioView$3(AudioView view) {
        this.audioView = view;
    }

    @Override
    public void onClick(View clicked) {
        if(audioView.audioManager != null) {
            switch(audioView.audioState) {
                case PLAYING: {
                    audioView.audioManager.pause("pauseFromTimeline");
                    break;
                }
                // A tap while buffering stops loading instead of pausing.
                case BUFFERING: {
                    audioView.audioManager.stop("bufferingFromTimeline");
                    break;
                }
                // Any other state, including not playing, starts this item in its section.
                default: {
                    audioView.audioManager.play(audioView.feedItem, audioView.section, "playFromTimeline");
                    break;
                }
            }

            Log log = AudioView.logger;
            if(this.audioView.getContext() instanceof SectionTabletActivity) {
                SectionTabletActivity activity = (SectionTabletActivity)this.audioView.getContext();
                if(activity.sectionFragment != null) {
                    SectionFragment fragment = activity.sectionFragment;
                    // The fragment observer is added at most once, and only when the fragment has
                    // an audio manager, so repeated taps do not add duplicate observers.
                    if(fragment.audioManager != null && fragment.audioObserver == null) {
                        fragment.audioManager.addObserver(fragment.audioObserver = new SectionFragment$47(fragment));
                    }
                    activity.sectionFragment.refreshScrubber();
                }
            }
        }
    }
}
