package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import flipboard.io.Download;
import flipboard.io.DownloadManager;

/**
 * Drawable that draws nothing until the bitmap from the URL has loaded; after that it paints with
 * a shader made from the bitmap.
 */
public class UrlDrawable extends Drawable {

	private boolean circular;
	Bitmap bitmap;
	Paint paint = new Paint();

	public UrlDrawable(String url) {
		Download download = DownloadManager.instance.getDownload(url, false, false);
		download.addObserver(new UrlDrawable$1(this, download));
    }

	@Override
	public void draw(Canvas canvas) {
		if (hasBitmap()) {
            if (circular) {
                // The radius comes from the width only, so a bitmap that is not square is cut to a
                // circle as wide as its bounds.
                canvas.drawCircle(getBounds().width() / 2.0f, getBounds().height() / 2.0f, (getBounds().width()) / 2.0f, paint);
            } else {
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
		// -1 and -3 are PixelFormat.OPAQUE and TRANSLUCENT. The drawable only counts as opaque
		// once a bitmap without alpha has loaded.
		return hasBitmap() && !bitmap.hasAlpha() ? -1 : -3;
	}

	@Override
	public int getIntrinsicHeight() {
		// Before loading, -1 reports that the drawable has no intrinsic size.
		return hasBitmap() ? bitmap.getHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return hasBitmap() ? bitmap.getWidth() : -1;
	}

	private boolean hasBitmap() {
		return bitmap != null;
	}
}
