/*
 * Image view that shows a bundled drawable, or downloads a URL (directly or picked from a model
 * Image by size) and shows the resulting bitmap or animation. setImage and loadImage lead to load,
 * which cancels any earlier download, shows the placeholder and asks the download manager for the
 * URL. An observer on the download, called off the main thread, decodes the bitmap there and posts
 * show to the main thread. show ignores results for any URL but the current one. The fields url,
 * failed, download and downloadObserver hold the current request: cancelDownload must run before
 * they are replaced, and a failed load can be retried by a tap.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.activities.FLPreferenceFragment;
import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;

/**
 * Image view that loads its picture from a URL (or a model Image) through the download manager,
 * with a placeholder until the bitmap arrives, optional fade-in and round clipping.
 */
public class FLImageView extends FrameLayout {
    /**
     * Told when a requested image has loaded; the handle is null when loading failed.
     */
    public interface Listener {
        void onImageLoaded(BitmapManager.Handle result);

        /**
         * The image was taken away (clearImage).
         */
        default void onImageCleared() {
        }

        /**
         * A download step of the requested image.
         */
        default void onDownloadStatus(Download$Status status) {
        }
    }

    /**
     * The child that actually draws the picture; it fills the frame, and every drawable and scale
     * type goes to it.
     */
    final ImageView imageView;
    /** While false, new loads are not started (for example while a list is disabled). */
    public boolean loadingEnabled = true;
    private Drawable placeholder;
    private boolean fade;
    private boolean clipRound;
    private boolean scaling = true;
    private boolean allowPreloadOnUIThread;
    private boolean disableTapToDownload;
    private FLImageView$Align align = FLImageView$Align.FILL;
    /**
     * Source image size used by onMeasure to keep the aspect ratio; 0 means unknown.
     */
    private int originalWidth;
    private int originalHeight;
    private PointF focus;
    private Listener listener;
    private Image image;
    /**
     * URL being loaded or shown, null when nothing is requested; show drops any result whose URL
     * differs from it.
     */
    private String url;
    /**
     * Download held for the current URL until cancelDownload removes the observer and releases it.
     */
    private Download download;
    private Download$Observer downloadObserver;
    /**
     * True when the last load of url ended without a bitmap; it lets load run the same URL again
     * and lets a tap retry it.
     */
    private boolean failed;
    /**
     * Circle rebuilt on every size change, and used by dispatchDraw when clipRound is set.
     */
    private final Path clipPath = new Path();

    public FLImageView(Context context) {
        this(context, null);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyScaleType();
        setWillNotDraw(false);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
        // A loaded image stays; the placeholder replaces the drawable only when there is none or
        // no URL is set.
        if (imageView.getDrawable() == null || url == null) {
            imageView.setImageDrawable(placeholder);
        }
    }

    public final void setFade(boolean fade) {
        this.fade = fade;
    }

    public final void setClipRound(boolean clipRound) {
        this.clipRound = clipRound;
        invalidate();
    }

    /**
     * With scaling off the image is shown at its own size, centred.
     */
    public final void setScaling(boolean scaling) {
        this.scaling = scaling;
        applyScaleType();
    }

    public final void setAlign(FLImageView$Align align) {
        this.align = align;
        applyScaleType();
    }

    /**
     * Images already in memory are then shown at once instead of after a round through the
     * download thread.
     */
    public final void setAllowPreloadOnUIThread(boolean allow) {
        this.allowPreloadOnUIThread = allow;
    }

    /**
     * When set, tapping an image that failed to load does not start its download again.
     */
    public final void setDisableTapToDownload(boolean disable) {
        this.disableTapToDownload = disable;
    }

    /**
     * The size of the source image, so the view can keep its aspect ratio before it loads.
     */
    public final void setOriginalSize(int width, int height) {
        this.originalWidth = width;
        this.originalHeight = height;
        requestLayout();
    }

    /**
     * Shows a bundled drawable instead of a downloaded image.
     */
    public final void setBitmap(int drawableResId) {
        // Cancelling and clearing url keeps a late download result from replacing the bundled
        // drawable.
        cancelDownload();
        url = null;
        image = null;
        imageView.setImageResource(drawableResId);
    }

    public final void setImage(Image image) {
        this.image = image;
        if (image == null) {
            clearImage();
            return;
        }
        // The model's size applies only when setOriginalSize gave none.
        if (originalWidth == 0 && originalHeight == 0) {
            originalWidth = image.original_width;
            originalHeight = image.original_height;
        }
        // Before layout there is no size to fit, so the model's best URL is used; onSizeChanged
        // later switches to the best fitting one.
        String bestUrl = getWidth() > 0 && getHeight() > 0 ? image.getBestFitUrl(getWidth(), getHeight()) : image.getBestUrl();
        load(bestUrl);
    }

    public final void setImage(String url) {
        this.image = null;
        load(url);
    }

    /**
     * Loads the URL with the given focus point (fractions of width and height kept in view when
     * cropping), telling the listener when done.
     */
    public final void loadImage(String url, Image image, PointF focus, Listener listener) {
        this.image = image;
        this.focus = focus;
        // A null listener keeps the one already set.
        if (listener != null) {
            this.listener = listener;
        }
        load(url);
    }

    /**
     * Drops the image and any download in progress; the placeholder shows again.
     */
    public final void clearImage() {
        cancelDownload();
        url = null;
        image = null;
        failed = false;
        imageView.setImageDrawable(placeholder);
        if (listener != null) {
            listener.onImageCleared();
        }
    }

    private void load(String newUrl) {
        if (newUrl == null) {
            clearImage();
            return;
        }
        // Skips only when the same URL is already shown. The same URL still on its placeholder, or
        // failed, is cancelled and requested again.
        if (newUrl.equals(url) && !failed && imageView.getDrawable() != placeholder) {
            return;
        }
        cancelDownload();
        url = newUrl;
        failed = false;
        imageView.setImageDrawable(placeholder);
        // With loading off, url is recorded but nothing is fetched; a later load of the same URL
        // goes ahead, since the placeholder is still showing.
        if (!loadingEnabled) {
            return;
        }
        final Download d = DownloadManager.instance.getDownload(newUrl, false, false);
        download = d;
        // Fast path: a download already in memory is decoded and shown at once, without fade, and
        // no observer is added.
        if (allowPreloadOnUIThread && d.isReady()) {
            BitmapManager.Handle handle = BitmapManager.instance.load(d, true);
            if (handle != null) {
                show(newUrl, handle, false);
                return;
            }
        }
        // off wifi a download of priority 25 or less waits for wifi: a shown image goes ahead on
        // mobile data unless the user chose to load it there on demand
        downloadObserver = new Download$Observer(NetworkManager.instance.isOnDemandOnMobile() ? 0 : 50) {
            @Override
            public void update(Download sender, final Download$Status status, Download$Data data) {
                // Status reports go to the main thread, since the observer is called from the
                // download side.
                if (listener != null) {
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onDownloadStatus(status);
                            }
                        }
                    });
                }
                switch (status) {
                    case Ready:
                        // The bitmap is decoded before posting, and the observer removes itself so
                        // it does not run again for this download.
                        final BitmapManager.Handle handle = BitmapManager.instance.load(d, false);
                        d.removeObserver(this);
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // show compares d.url with the current url, so an image requested
                                // before a newer setImage is dropped.
                                show(d.url, handle, fade);
                            }
                        });
                        break;
                    case Timeout:
                    case Failed:
                    case NotFound:
                        d.removeObserver(this);
                        FlipboardManager.instance.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null handle marks the load as failed, so a tap can retry it.
                                show(d.url, null, false);
                            }
                        });
                        break;
                    default:
                }
            }
        };
        d.addObserver(downloadObserver);
    }

    final void show(String loadedUrl, BitmapManager.Handle handle, boolean animate) {
        // Example: setImage("a") then setImage("b") before "a" arrives; the posted show("a")
        // returns here and changes nothing.
        if (!loadedUrl.equals(url)) {
            return;
        }
        if (handle == null) {
            failed = true;
        } else {
            // "Animate GIFs" plays an animated GIF; otherwise its first frame shows
            if (handle.getAnimation() != null && FlipboardManager.instance.sharedPreferences.getBoolean("animate_gifs", FLPreferenceFragment.largeHeap)) {
                imageView.setImageDrawable(handle.getAnimation());
                ((Animatable) handle.getAnimation()).start();
            } else {
                imageView.setImageBitmap(handle.getBitmap());
            }
            // With scaling off and a focus set, the scale type is set again for the new picture.
            if (focus != null && !scaling) {
                applyScaleType();
            }
            if (animate) {
                // Fade-in from fully transparent to opaque over 200 ms.
                imageView.setAlpha(0f);
                imageView.animate().alpha(1f).setDuration(200).start();
            }
        }
        // The listener hears success and failure alike; failure passes null.
        if (listener != null) {
            listener.onImageLoaded(handle);
        }
    }

    /**
     * The observer is removed before the release, so no callback arrives for a dropped download;
     * both fields are cleared so the next load starts fresh.
     */
    private void cancelDownload() {
        if (download != null) {
            if (downloadObserver != null) {
                download.removeObserver(downloadObserver);
            }
            download.release();
            download = null;
            downloadObserver = null;
        }
    }

    /**
     * Scaling off gives CENTER (own size, no scaling); otherwise FIT gives FIT_CENTER, and FILL
     * gives CENTER_CROP.
     */
    private void applyScaleType() {
        if (!scaling) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (align == FLImageView$Align.FIT) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an image that failed to load tries the download again.
                if (failed && !disableTapToDownload && url != null) {
                    String retryUrl = url;
                    // Clearing url first makes load treat the retry as a new request.
                    url = null;
                    load(retryUrl);
                    return;
                }
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        if (l == null) {
            // Passing the wrapper made the view clickable; with no listener set, taps are turned
            // off again and so reach no retry either.
            setClickable(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a known original size and a free height, the height follows the image's aspect
        // ratio.
        if (originalWidth > 0 && originalHeight > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 400 and an original of 1200 x 800 give a height of 400 * 800 /
            // 1200 = 266.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * originalHeight / originalWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The circle is centred, with a radius of half the shorter side: a 300 x 200 view gets
        // radius 100.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Now that the size is known, a model image gets the URL that fits it best.
        if (image != null && w > 0 && h > 0) {
            String bestUrl = image.getBestFitUrl(w, h);
            // Loads again only when the best URL for the new size differs from the current one.
            if (bestUrl != null && !bestUrl.equals(url)) {
                load(bestUrl);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipRound) {
            canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelDownload();
        // A load cut off before its image arrived forgets its URL, so load will not treat it as
        // already shown.
        if (url != null && imageView.getDrawable() == placeholder) {
            // Loading starts again when the view comes back.
            url = null;
        }
    }
}
