/*
 * Shows a bitmap fetched from a URL once its download is ready. The constructor looks up the
 * download and attaches an observer. When the status becomes Ready, the observer loads the bitmap,
 * sizes the drawable to it, installs a bitmap shader on the paint and invalidates. Until then draw
 * paints nothing and the drawable reports no intrinsic size.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;

public class UrlDrawable extends Drawable {

	private boolean circular;
	Bitmap bitmap;
	/**
	 * Carries the bitmap shader once the download is ready; draw fills with this paint, so alpha
	 * and color filter apply to the image.
	 */
	Paint paint = new Paint();

	public UrlDrawable(String url) {
		Download download = DownloadManager.instance.getDownload(url, false, false);
		// The observer holds this drawable and the download until a terminal status arrives.
		download.addObserver(new BitmapDownloadObserver(this, download));
    }

	@Override
	public void draw(Canvas canvas) {
		if (hasBitmap()) {
            if (circular) {
                // The circle is centered in the bounds with a radius of half the width; for
                // example, 100x80 bounds give center (50, 40) and radius 50.
                canvas.drawCircle(getBounds().width() / 2.0f, getBounds().height() / 2.0f, (getBounds().width()) / 2.0f, paint);
            } else {
                // Fills the whole clip with the shader, which clamps edge pixels beyond the
                // bitmap.
                canvas.drawPaint(paint);
            }
		}
	}

	@TargetApi(19)
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@TargetApi(21)
	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// -1 and -3 are PixelFormat.OPAQUE and TRANSLUCENT: the drawable is opaque only when a
		// loaded bitmap has no alpha channel.
		return hasBitmap() && !bitmap.hasAlpha() ? -1 : -3;
	}

	@Override
	public int getIntrinsicHeight() {
		// -1 tells callers there is no intrinsic size yet.
		return hasBitmap() ? bitmap.getHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return hasBitmap() ? bitmap.getWidth() : -1;
	}

	private boolean hasBitmap() {
		return bitmap != null;
	}

	static class BitmapDownloadObserver extends Download$Observer {
	    final UrlDrawable drawable;

	    final Download download;

	    BitmapDownloadObserver(UrlDrawable urlDrawable, Download download) {
	        super();
	        this.download = download;
	        this.drawable = urlDrawable;
	    }

	    @Override
	    public final void update(Download obj, Download$Status what, Download$Data arg) {
	        Bitmap bitmap;
	        switch (what) {
	            case Ready:
	                // The drawable is then sized to the bitmap; for example, a 200x120 image gives
	                // bounds 0,0 to 200,120.
	                bitmap = BitmapManager.instance.load(this.download, false).getBitmap();
	                this.drawable.bitmap = bitmap;
	                this.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
	                RectF from = new RectF(0.0f, 0.0f, (float) bitmap.getWidth(), (float) bitmap.getHeight());
	                // Bounds were just set to the bitmap's size, so from and to are equal here and
	                // the CENTER fit leaves the image at scale 1.
	                RectF to = new RectF(0.0f, 0.0f, (float) this.drawable.getBounds().width(), (float) this.drawable.getBounds().height());
	                Matrix matrix = new Matrix();
	                matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
	                Shader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
	                bitmapShader.setLocalMatrix(matrix);
	                this.drawable.paint.setAntiAlias(true);
	                this.drawable.paint.setShader(bitmapShader);
	                this.drawable.invalidateSelf();
	            // Ready falls through to here, so every terminal status detaches the observer and
	            // releases the download; other statuses change nothing.
	            case Timeout:
	            case Failed:
	            case NotFound:
	                this.download.removeObserver(this);
	                this.download.release();
	            default:
	        }
	    }
	}
}
