package flipboard.gui.section.item;

import android.widget.ImageView;

import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;

/**
 * Runs on the UI thread after an audio manager change and updates the overlay from the manager's
 * current item and play state.
 */
class AudioView$2 implements Runnable {
    final AudioView audioView;
    final FLAudioManager audioMgr;

    AudioView$2(AudioView v, FLAudioManager FLAudioMgr) {
        this.audioView = v;
        this.audioMgr = FLAudioMgr;
    }

    @Override
    public void run() {
        // The view may have been reset since the task was posted, so a null overlay means there is
        // nothing to update.
        if(this.audioView.playOverlay != null) {
            int playing = !this.audioView.feedItem.equals(this.audioMgr.getCurrentItem()) || !this.audioMgr.isPlaying() ? 0 : 1;
            ImageView overlay = this.audioView.playOverlay;
            int resId = playing != 0 ? 2130837618 : 2130837622;
            overlay.setImageResource(resId);
            // Only the playing state is recorded here; a stop leaves audioState as it was.
            if(playing != 0) {
                this.audioView.audioState = FLAudioManager$AudioState.PLAYING;
            }
        }
    }
}
