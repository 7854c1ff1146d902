/*
 * Holds one bitmap and draws it with a centre-crop matrix: it scales by the larger of the two axis
 * ratios, then shifts the image so the overflow is split evenly. snapshotMode switches only bitmap
 * filtering, and setBitmap invalidates so the next draw uses the new image.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one bitmap scaled to fill the view (cropping what does not fit, keeping the center). On
 * screen it scales without filtering to stay fast; in snapshot mode, set while the view is drawn
 * into a picture that is saved or shared, it scales smoothly.
 */
public class FLBitmapView extends View {
    public boolean snapshotMode;
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    public FLBitmapView(Context context) {
        super(context);
    }

    public FLBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing for a missing or recycled bitmap or a view that has no size yet, since a
        // recycled bitmap cannot be drawn.
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A 200x100 bitmap in a 100x100 view gives max(0.5, 1.0) = 1.0, so it stays 200 wide and
        // overflows by 100.
        float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // For that case the x shift is (100 - 200) / 2 = -50, cropping 50 pixels on each side.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        paint.setFilterBitmap(snapshotMode);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
