/*
 * Holds the picture of a page while it is flipped, in a bitmap that may be bigger than the
 * picture. capture draws a view into the bitmap's top-left corner, records the captured size and
 * drops any cached pixel buffer. getBuffer turns the captured part into RGBA bytes and keeps them
 * until the next capture. getBitmap copies the captured part out as a new bitmap.
 */
package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A bitmap that holds the picture of a page while it is flipped. The bitmap may be larger than the
 * picture (pooled screen-sized bitmaps); width and height give the captured part, which starts at
 * the top-left corner.
 */
public class FlippingBitmap {
    public final Bitmap bitmap;
    /**
     * Starts at the full bitmap size and is later clamped by capture to at most the bitmap's
     * width.
     */
    public int width;
    public int height;
    /**
     * Cached pixel copy made lazily by getBuffer; capture resets it to null so stale pixels are
     * never returned.
     */
    private ByteBuffer buffer;

    public FlippingBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Draws the view into the top-left width x height part of the bitmap, cleared first.
     */
    public final void capture(View view, int width, int height) {
        // Clamped so a view larger than a pooled bitmap only fills the bitmap: a 1200 px wide view
        // in a 1080 px bitmap records width 1080.
        this.width = Math.min(width, bitmap.getWidth());
        this.height = Math.min(height, bitmap.getHeight());
        // Clearing first keeps pixels from an earlier, larger capture from showing outside the new
        // clip.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, this.width, this.height);
        view.draw(canvas);
        // The pixels changed, so the next getBuffer must rebuild the byte copy.
        buffer = null;
    }

    /**
     * The captured pixels as RGBA bytes, row by row, for texture uploads.
     */
    public final Buffer getBuffer() {
        // Builds the copy only once per capture, then rewinds it on every call so readers always
        // start at the first byte.
        if (buffer == null) {
            // A full-size capture copies straight from the bitmap; a smaller one first cuts out a
            // temporary bitmap of just width x height.
            Bitmap part = width == bitmap.getWidth() && height == bitmap.getHeight()
                    ? bitmap : Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Four bytes per pixel: a 1080 x 1920 capture takes 8,294,400 bytes of direct memory.
            buffer = ByteBuffer.allocateDirect(width * height * 4);
            buffer.order(ByteOrder.nativeOrder());
            part.copyPixelsToBuffer(buffer);
            if (part != bitmap) {
                // Only the temporary cut-out is recycled, never the pooled bitmap itself.
                part.recycle();
            }
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * A new bitmap of the captured part, transformed by matrix when one is given.
     */
    public final Bitmap getBitmap(Matrix matrix) {
        // Only the captured top-left part is copied, with filtering applied when the matrix scales
        // or rotates it.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
