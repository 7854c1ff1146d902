package flipboard.gui.section.item;

import android.widget.FrameLayout;

import flipboard.gui.FLBusyView;
import flipboard.model.FeedItem;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.util.ColorFilterUtil;

/**
 * Applies a playback state change to the view on the UI thread when the event's item is this
 * view's item.
 */
public class AudioView$4 implements Runnable {
    final AudioView audioView;
    final FeedItem feedItem;
    final FLAudioManager$AudioState audioState;

    public AudioView$4(AudioView view, FeedItem item, FLAudioManager$AudioState state) {
        audioView = view;feedItem = item;audioState = state;
    }

    @Override
    public void run() {
        // An event for another item, or one with no id, means this view's item is no longer
        // active, so it goes back to not playing.
        if(feedItem == null || feedItem.id == null || !feedItem.id.equals(audioView.feedItem.id)) {
            if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING) {
                audioView.playOverlay.setImageResource(2130837622);
            }

            if(audioView.busyView != null) {
                audioView.busyView.setVisibility(4);
            }

            audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
            return;
        }

        switch(audioState) {
            case BUFFERING:
                // The busy spinner is created lazily on first buffering, tinted with -1 (opaque
                // white), and centred in the center container.
                if(audioView.busyView == null) {
                    audioView.busyView = new FLBusyView(audioView.getContext());
                    audioView.busyView.getIndeterminateDrawable().setColorFilter(ColorFilterUtil.getColorFilter(-1));
                    int size = audioView.getResources().getDimensionPixelSize(2131624150);
                    audioView.centerContainer.addView(audioView.busyView, new FrameLayout.LayoutParams(size, size, 17));
                }

                audioView.busyView.setVisibility(0);
                audioView.playOverlay.setImageResource(2130837612);
                audioView.audioState = FLAudioManager$AudioState.BUFFERING;
                break;
            case NOT_PLAYING:
                // The play image is set only on leaving another state, so repeated not-playing
                // events don't reload the resource.
                if(audioView.audioState != FLAudioManager$AudioState.NOT_PLAYING) {
                    audioView.playOverlay.setImageResource(2130837622);
                }

                if(audioView.busyView != null) {
                    audioView.busyView.setVisibility(4);
                }

                audioView.audioState = FLAudioManager$AudioState.NOT_PLAYING;
                break;
            case PLAYING:
                if(audioView.busyView != null) {
                    audioView.busyView.setVisibility(4);
                }

                audioView.playOverlay.setImageResource(2130837618);
                audioView.audioState = FLAudioManager$AudioState.PLAYING;
                break;
        }
    }
}
