package flipboard.gui.section.item;

import flipboard.gui.FLImageView;
import flipboard.io.BitmapManager;

/**
 * Once the audio item's picture has loaded, a blurred copy of it becomes the view's background.
 */
class AudioView$1 implements FLImageView.Listener {
    final AudioView audioView;

    AudioView$1(AudioView audioView) {
        this.audioView = audioView;
    }

    @Override
    public void onImageLoaded(BitmapManager.Handle result) {
        if (result != null && result.getBitmap() != null) {
            new AudioView$BlurTask(audioView, (byte) 0).execute(result);
        }
    }
}
