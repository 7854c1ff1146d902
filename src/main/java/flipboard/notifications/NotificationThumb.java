/*
 * Fetches a notification image synchronously. waitForThumb starts a download and registers an
 * observer that wakes the waiting thread when the download reaches any final state; it waits up to
 * a timeout, and loadHandle then decodes the image. Call them in that order on one object.
 * Whichever call finishes with the download releases it, so each object yields at most one image.
 */
package flipboard.notifications;

import flipboard.io.BitmapManager;
import flipboard.io.Download;
import flipboard.io.Download$Data;
import flipboard.io.Download$Observer;
import flipboard.io.Download$Status;
import flipboard.io.DownloadManager;

/**
 * The image of a notification, downloaded while the notification is being built.
 */
public class NotificationThumb {
    final String url;
    private Download download;
    /**
     * Set under this object's lock by the observer, and read by the waiting loop under the same
     * lock.
     */
    private boolean done;

    public NotificationThumb(String url) {
        this.url = url;
    }

    /**
     * Starts the download and waits at most timeoutMs for it; true when the image is ready.
     */
    public final boolean waitForThumb(long timeoutMs) {
        if (url == null) {
            return false;
        }
        download = DownloadManager.instance.getDownload(url, true, false);
        Download$Observer observer = new Download$Observer(100) {
            @Override
            public void update(Download sender, Download$Status status, Download$Data data) {
                switch (status) {
                    case Ready:
                    case NotFound:
                    case Timeout:
                    case Failed:
                        // Ready, NotFound, Timeout and Failed all end the wait; only the later
                        // isReady check tells success from failure.
                        synchronized (NotificationThumb.this) {
                            done = true;
                            NotificationThumb.this.notifyAll();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        download.addObserver(observer);
        // The deadline is fixed once, so a wakeup that comes early waits only for the rest. For
        // example, a 3000 ms timeout with 1200 ms gone waits 1800 ms more.
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            long left;
            while (!done && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        download.removeObserver(observer);
        // isReady is checked even after a timeout, so a download that finished without notifying
        // still counts.
        boolean ready = download.isReady();
        if (!ready) {
            download.release();
            download = null;
        }
        return ready;
    }

    /**
     * The decoded image after waitForThumb succeeded, or null.
     */
    public final BitmapManager.Handle loadHandle() {
        if (download == null || !download.isReady()) {
            return null;
        }
        BitmapManager.Handle handle = BitmapManager.instance.load(download, false);
        // The download is released once the bitmap handle is taken, so a second call returns null.
        download.release();
        download = null;
        return handle;
    }
}
