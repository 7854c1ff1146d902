/*
 * Blurs a loaded picture on a background thread and then, on the UI thread, sets it as the
 * AudioView's background darkened by an overlay colour, or opaque black when no blurred bitmap
 * came back.
 */
package flipboard.gui.section.item;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.BitmapManager;

class AudioView$BlurTask extends AsyncTask {
    final AudioView audioView;

    private AudioView$BlurTask(AudioView view) {
        super();
        this.audioView = view;
    }

    /**
     * The byte argument is unused; it only gives BlurBackgroundListener a non-private constructor
     * to call.
     */
    AudioView$BlurTask(AudioView audioView, byte b) {
        this(audioView);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        BitmapManager.Handle[] handles = (BitmapManager.Handle[]) params;
        // Only the first handle is blurred, the one BlurBackgroundListener passes to execute.
        return ItemDisplayUtil.blurBitmap(this.audioView.getContext(), handles[0].getBitmap());
    }

    @Override
    protected void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap)obj;
        if(bitmap != null) {
            Drawable drawable = new BitmapDrawable(this.audioView.getResources(), bitmap);
            drawable.setColorFilter(this.audioView.getResources().getColor(R.color.image_darken_overlay), PorterDuff.Mode.DARKEN);
            this.audioView.setBackgroundDrawable(drawable);
        } else {
            // -16777216 is 0xFF000000, opaque black, the fallback when blurring returned null.
            this.audioView.setBackgroundColor(-16777216);
        }

    }
}
