package flipboard.gui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Data;
import flipboard.io.Download$Status;

class UrlDrawable$1 extends Download$Observer {
    final UrlDrawable drawable;

    final Download download;

    UrlDrawable$1(UrlDrawable urlDrawable, Download download) {
        super();
        this.download = download;
        this.drawable = urlDrawable;
    }

    @Override
    public final void update(Download obj, Download$Status what, Download$Data arg) {
        Bitmap bitmap;
        // Only Ready sets the bitmap. Ready then falls through to the cleanup below, the same as
        // every final failure status.
        switch ((Download$Status) what) {
            case Ready:
                bitmap = BitmapManager.instance.load(this.download, false).getBitmap();
                this.drawable.bitmap = bitmap;
                // The bounds are set to the bitmap size before being read just below, so the
                // matrix here always scales 1:1.
                this.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF from = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
                RectF to = new RectF(0.0f, 0.0f, (float) this.drawable.getBounds().width(), (float) this.drawable.getBounds().height());
                Matrix matrix = new Matrix();
                matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
                Shader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapShader.setLocalMatrix(matrix);
                this.drawable.paint.setAntiAlias(true);
                this.drawable.paint.setShader(bitmapShader);
                this.drawable.invalidateSelf();
            // For any final status the observer detaches itself and releases the download, so it
            // is notified once at most.
            case Timeout:
            case Failed:
            case NotFound:
                this.download.removeObserver(this);
                this.download.release();
            default:
        }
    }
}
