package flipboard.gui.flipping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.io.BitmapManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.AppStateHelper$Message;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.util.LinkedList;

/**
 * Creates bitmaps from views and keeps a small pool of screen-sized bitmaps for reuse.
 */

public final class ViewScreenshotCreator implements Observer {
	private static ViewScreenshotCreator instance;
	private static Log log = Log.getLogger("Screenshot creator");
	int screenWidth;
	int screenHeight;
	
	final LinkedList<FlippingBitmap> pool;

	@Override
	public final void update(Object notifier, Object message, Object data) {
		// While the app is in the background the pooled screen-sized bitmaps are dropped, and the
		// pool is filled again when the app returns to the foreground.
		if (((AppStateHelper$Message) message) == AppStateHelper$Message.BACKGROUNDED) {
			pool.clear();
		} else if (((AppStateHelper$Message) message) == AppStateHelper$Message.FOREGROUNDED) {
			fillPool();
		}
	}

	// get the singleton for this.
	public static synchronized ViewScreenshotCreator getInstance() {
		if (instance == null)
			instance = new ViewScreenshotCreator(FlipboardApplication.instance);
		return instance;
	}

	private ViewScreenshotCreator(Context c) {
		screenWidth = c.getResources().getDisplayMetrics().widthPixels;
		screenHeight = c.getResources().getDisplayMetrics().heightPixels;
		pool = new LinkedList<FlippingBitmap>();
		fillPool();
		AppStateHelper.getInstance().addObserver(this);

		if (FlipboardApplication.instance.isRotationAllowed()) {
			// The receiver is only registered when rotation is allowed, so the pool is rebuilt at
			// the new size only when the screen dimensions change.
			c.registerReceiver(new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					DisplayMetrics displayMetrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
					if (screenWidth != displayMetrics.widthPixels || screenHeight != displayMetrics.heightPixels) {
						screenWidth = displayMetrics.widthPixels;
						screenHeight = displayMetrics.heightPixels;
						pool.clear();
						fillPool();
					}
				}
			}, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
		}

	}
	
	/**
	 * Fills the pool. Use when the screen size of this device changed (in a rotation)
	 * 
	 */
	final void fillPool() {
		if (screenWidth <= 0 || screenHeight <= 0)
			return;
		synchronized (pool) {
			for (int i = 0; i < 2; i++) {
				// Odd sizes are rounded up to even, so a 1081-pixel width gives a 1082-pixel
				// bitmap; the pool always holds two bitmaps of this size.
				int desiredWidth = (screenWidth % 2 == 0) ? screenWidth : screenWidth + 1;
				int desiredHeight = (screenHeight % 2 == 0) ? screenHeight : screenHeight + 1;
				Bitmap bitmap = BitmapManager.instance.createBitmap(desiredWidth, desiredHeight,
						Bitmap.Config.ARGB_8888);
	
				pool.add(new FlippingBitmap(bitmap));
			}
		}
	}
	
	/**
	 * Draws the given view into a pooled bitmap and returns it. Returns null
	 * if the view has no size or the pool is empty.
	 * 
	 * @param view
	 *            view to extract from
	 * @return bitmap from view
	 */
	public final FlippingBitmap obtainScreenshot(View view) {
		// draw into a bitmap
		if (view.getHeight() == 0 || view.getWidth() == 0) {
			log.warn("Trying to create a screenshot from a view with no height or no width", new Object[] {});
			return null;
		}
		FlippingBitmap result;
		
		synchronized (pool) {
			result = pool.poll();
		}
		if (result == null)
			return null;
		
		// Uses a pooled screen-sized bitmap and captures only the view's own size, rounded up to
		// even.
		result.capture(view,  
				(view.getWidth() % 2 == 0) ? view.getWidth() : view.getWidth() + 1,
				(view.getHeight() % 2 == 0) ? view.getHeight() : view.getHeight() + 1
				);
		return result;
	}
	
	// extracts an image from a given view. And draws it into a bitmap
	// returns the bitmap
	public final FlippingBitmap createScreenshot(View view) {
		if (view.getHeight() == 0 || view.getWidth() == 0) {
			log.warn(
					"Creating a screenshot from a view width no height or width. Shouldn't happen. Doing a layout myself to fix it"
					, new Object[] {});
			// With no layout the view is forced to exactly screen size, so the bitmap is never
			// zero-sized.
			view.measure(
					View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, screenWidth, screenHeight);
		}
		
			
		int desiredWidth = (view.getWidth() % 2 == 0) ? view.getWidth() : view.getWidth() + 1;
		int desiredHeight = (view.getHeight() % 2 == 0) ? view.getHeight() : view.getHeight() + 1;
		
		Bitmap bitmap = BitmapManager.instance.createBitmap(desiredWidth, desiredHeight,
				Bitmap.Config.ARGB_8888);

		FlippingBitmap flippingBitmap = new FlippingBitmap(bitmap);
		flippingBitmap.capture(view, desiredWidth, desiredHeight);
		return flippingBitmap;
				
	}

	/**
	 * Returns a flippingBitmap to the pool if the pool isn't full and the bitmap covers the screen.
	 */
	public final void recycle(FlippingBitmap fb) {
		// we have a limit on the pool
		if (pool.size() >= 2)
			return;
		
		int desiredWidth = screenWidth;
		int desiredHeight = screenHeight;
		// Bitmaps smaller than the current screen are never pooled, so a pooled bitmap can always
		// hold a full-screen capture, for example the small text bitmaps from TextPage.
		if (fb.bitmap.getWidth() < desiredWidth || fb.bitmap.getHeight() < desiredHeight) {
			return;
		}
		
		
		synchronized (pool) {
			pool.add(fb);
		}
	}


	// is there a pool with cached screenshots?
	public final boolean hasPooled() {
		synchronized (pool) {
			return !pool.isEmpty();
		}
	}
	
	// returns a bitmap from the pool. Or create a new one
	public final FlippingBitmap obtainBitmap() {
		synchronized (pool) {
			// Never returns null: when the pool is empty a new even-sized screen bitmap is made
			// that is not taken from the pool.
			if (pool.isEmpty()) {
				// create a new bitmap.
				int desiredWidth = (screenWidth % 2 == 0) ? screenWidth
						: screenWidth + 1;
				int desiredHeight = (screenHeight % 2 == 0) ? screenHeight
						: screenHeight + 1;

				Bitmap bitmap = BitmapManager.instance.createBitmap(desiredWidth,
						desiredHeight, Bitmap.Config.ARGB_8888);

				return new FlippingBitmap(bitmap);
			}
			return pool.poll();
		}
	}
}
