/*
 * Turns files of completed downloads into bitmaps, plus an animated drawable for GIFs with several
 * frames. Results are kept in an access-ordered map keyed by url. load looks in the map, decodes
 * on a miss, stores the handle, and evicts least recently used entries until the summed bitmap
 * byte counts fit an eighth of the maximum heap. An OutOfMemoryError while decoding or creating a
 * bitmap empties the cache and retries once. The map's lock guards both the map and the byte
 * total.
 */
package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import flipboard.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decodes downloaded images into bitmaps and keeps the recently used ones in a memory cache
 * bounded to a share of the heap.
 */
public class BitmapManager {
    public static final Log log = Log.getLogger("bitmaps");
    public static BitmapManager instance;

    private final long maxBytes;
    private long cachedBytes;
    /**
     * Access order (the third argument, true) makes iteration begin at the least recently read
     * entry, which trim removes first.
     */
    private final LinkedHashMap<String, Handle> cache = new LinkedHashMap<>(32, 0.75f, true);

    public BitmapManager(Context context) {
        instance = this;
        // For example, a 256 MB maximum heap gives a 32 MB cache.
        maxBytes = Runtime.getRuntime().maxMemory() / 8;
    }

    /**
     * A decoded bitmap of a download.
     */
    public static class Handle {
        final String url;
        final Bitmap bitmap;
        final Drawable animation;

        Handle(String url, Bitmap bitmap, Drawable animation) {
            this.url = url;
            this.bitmap = bitmap;
            this.animation = animation;
        }

        public final Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * The frames of an animated GIF, or null; getBitmap is its first frame.
         */
        public final Drawable getAnimation() {
            return animation;
        }

        public final boolean hasTransparency() {
            return bitmap.hasAlpha();
        }

        public final int getWidth() {
            return bitmap.getWidth();
        }

        public final int getHeight() {
            return bitmap.getHeight();
        }
    }

    /**
     * A new bitmap; when memory runs short the cache is emptied and the allocation tried again.
     */
    public final Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            // Emptying drops the cache's references so their bitmaps can be collected before the
            // single retry. A second OutOfMemoryError reaches the caller.
            clear();
            return Bitmap.createBitmap(width, height, config);
        }
    }

    /**
     * Decodes a ready download. Returns null when it is not ready or not an image.
     *
     * @param cacheOnly only a bitmap already in memory is returned
     */
    public final Handle load(Download download, boolean cacheOnly) {
        synchronized (cache) {
            Handle handle = cache.get(download.url);
            // Only the lookup holds the lock, so decoding does not block other threads. With
            // cacheOnly, a miss returns null without touching the file.
            if (handle != null || cacheOnly) {
                return handle;
            }
        }
        Download$Data data = download.data;
        File file = data == null ? null : data.getFile();
        // No data or no file means the download is not ready.
        if (file == null) {
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = decode(file);
        } catch (OutOfMemoryError e) {
            clear();
            bitmap = decode(file);
        }
        // BitmapFactory returns null for a file it cannot decode as an image.
        if (bitmap == null) {
            return null;
        }
        // The file is opened a second time to look for animation frames.
        Handle handle = new Handle(download.url, bitmap, decodeAnimation(file));
        synchronized (cache) {
            // If another thread stored this url meanwhile, its bytes are subtracted first.
            // cachedBytes then stays the sum over the cached bitmaps.
            Handle old = cache.put(download.url, handle);
            if (old != null) {
                cachedBytes -= old.bitmap.getByteCount();
            }
            cachedBytes += bitmap.getByteCount();
            // Trimming can evict the handle just stored when its bitmap alone exceeds the limit;
            // the handle is still returned.
            trim();
        }
        return handle;
    }

    private static Bitmap decode(File file) {
        try {
            java.io.InputStream in = new java.io.FileInputStream(file);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            log.warn("cannot read %s: %s", file, e);
            return null;
        }
    }

    /**
     * The animation of a GIF file with more than one frame (Android 9 and later), else null.
     */
    private static Drawable decodeAnimation(File file) {
        byte[] head = new byte[4];
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            // The first four bytes must read GIF8, the start of every GIF header. Other formats
            // and platforms before API 28 skip the decoder.
            if (Build.VERSION.SDK_INT < 28 || in.read(head) < 4 || !"GIF8".equals(new String(head, "US-ASCII"))) {
                return null;
            }
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
            // A single-frame GIF decodes to a plain drawable and yields null.
            return drawable instanceof AnimatedImageDrawable ? drawable : null;
        } catch (java.io.IOException e) {
            log.warn("cannot read %s: %s", file, e);
            return null;
        }
    }

    /**
     * Called with the map lock held. It removes entries from the least recently used end until the
     * total fits. With a 32 MB limit and 33 MB cached, the eldest entries go until the sum is 32
     * MB or less.
     */
    private void trim() {
        java.util.Iterator<Map.Entry<String, Handle>> it = cache.entrySet().iterator();
        while (cachedBytes > maxBytes && it.hasNext()) {
            Handle eldest = it.next().getValue();
            cachedBytes -= eldest.bitmap.getByteCount();
            it.remove();
        }
    }

    public final void clear() {
        synchronized (cache) {
            cache.clear();
            // The byte total is reset together with the map. The bitmaps are not recycled here;
            // they are left to the garbage collector.
            cachedBytes = 0;
        }
    }

    public final void dumpState() {
        synchronized (cache) {
            log.warn("bitmaps: %d cached, %d of %d bytes", cache.size(), cachedBytes, maxBytes);
        }
    }
}
