package flipboard.io;

import flipboard.toolbox.Observable;
import flipboard.util.Log;

/**
 * Represents a download.
 */
public class Download extends Observable<Download, Download$Status, Download$Data> implements Comparable {
    Download$Status status;
    public Download$Data data;

    public final String url;
    public float progress;
    final DownloadManager manager;
    /**
     * Highest priority requested by any observer. At 25 or below the download waits for wifi; at 100 or above a
     * paused, timed out or failed download is rescheduled when the network is available.
     */
    int priority;
    /**
     * Count of owners, guarded by manager.downloads and lowered only through release().
     */
    int refCount;
    final long createdTime;

    /**
     * Comparable compliance. Ranks by priority and created time.
     */
    @Override
    public int compareTo(Object another) {
        // Higher priority ranks first, then earlier createdTime, then url, so 0 comes back only
        // for equal priority, time and url.
        Download that = (Download) another;
        if (priority != that.priority) {
            // higher priorities first
            return priority >= that.priority ? -1 : 1;
        } else if (createdTime != that.createdTime) {
            // then earlier times (at same priority) first
            return createdTime < that.createdTime ? -1 : 1;
        } else {
            // finally lexicographically for consistency
            return url.compareTo(that.url);
        }
    }

    /**
     * Starts Pending at priority 0. Only refreshPriority raises the priority, from the attached
     * observers.
     */
    Download(DownloadManager manager, String url) {
        assert url != null;
        this.manager = manager;
        this.url = url;
        this.priority = 0;
        this.createdTime = System.currentTimeMillis();
        status = Download$Status.Pending;
    }

    public final boolean isReady() {
        return status == Download$Status.Ready;
    }

    /**
     * Handles listener changes and sets the current priority of the job.
     */
    final void refreshPriority() {
        // Effective priority is the highest among attached observers, or 0 when there are none.
        int newPriority = 0;
        synchronized (this) {
            if (observers != null) {
                for (Object o : observers) {
                    if (o instanceof Download$Observer) {
                        Download$Observer observer = (Download$Observer) o;
                        if (newPriority < observer.priority) {
                            newPriority = observer.priority;
                        }
                    }
                }
            }
        }

        // wake up any stalled worker threads
        DownloadManager manager = this.manager;
        // Locks nest as this download, then manager.downloads, then manager.queue (addObserver
        // holds this while calling here). Keep that order everywhere to avoid deadlock.
        synchronized (manager.queue) {
            if (manager.queue.remove(this)) {
                // Priority is changed only while the download is out of the queue, so adding it
                // back places it by its new rank.
                priority = newPriority;
                // Example: priority 25 off wifi pauses the download instead of requeueing it,
                // while 26 requeues it.
                if (newPriority <= 25 && !NetworkManager.instance.isConnectedWifi()) {
                    setState(Download$Status.Paused, null);
                } else {
                    // reinsert to sort by priority
                    manager.queue.add(this);
                    manager.queue.notifyAll();
                }
            } else {
                priority = newPriority;
                // A paused download that is not queued resumes only when the manager is running
                // and either wifi or a priority above 25 allows it.
                if (!manager.paused
                        && status == Download$Status.Paused
                        && (newPriority > 25 || NetworkManager.instance.isConnectedWifi())) {
                    manager.queue.add(this);
                    manager.queue.notifyAll();
                    setState(Download$Status.Scheduled, null);
                }
            }
        }

        // At 100 or more, Paused, Timeout and Failed downloads are retried once any usable network
        // exists, mobile included.
        if (newPriority >= 100 && NetworkManager.instance.isNetworkAvailable()) {
            synchronized (manager.downloads) {
                switch (status) {
                    case Paused:
                    case Timeout:
                    case Failed:
                        // reschedule download
                        setState(Download$Status.Scheduled, null);
                        synchronized (manager.queue) {
                            manager.queue.add(this);
                            manager.queue.notifyAll();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Observers hear only real changes, with data compared by reference. Notification happens
     * after the lock on this download is released.
     */
    final void setState(Download$Status status, Download$Data data) {
        // a change?
        boolean changed = false;
        synchronized (this) {
            if (this.status != status || this.data != data) {
                this.status = status;
                this.data = data;
                changed = true;
            }
        }
        if (changed) {
            notifyObservers(status, data);
        }
    }

    /**
     * The observer is attached before refreshPriority so its priority counts. It then gets the
     * current state at once instead of waiting for the next change.
     */
    public final synchronized void addObserver(Download$Observer observer) {
        super.addObserver(observer);
        observer.download = this;
        refreshPriority();
        observer.update(this, status, data);
    }

    /**
     * Detaching can lower the priority, which may pause a queued download when not on wifi.
     */
    public final synchronized void removeObserver(Download$Observer observer) {
        super.removeObserver(observer);
        observer.download = null;
        refreshPriority();
    }

    /**
     * Do not call this method unless you own a reference to this download.
     */
    public final void release() {
        DownloadManager manager = this.manager;
        synchronized (manager.downloads) {
            // An extra release is logged, not thrown, and leaves refCount at 0.
            if (refCount <= 0) {
                Log.mainLog.warn(new RuntimeException("refcount error: " + this));
                if (DownloadManager.log.enabled) {
                    // don't crash production code, but help diagnose errors in development
                    DownloadManager.instance.dumpState();
                    BitmapManager.instance.dumpState();
                }
            } else {
                refCount--;
                // When the last reference goes, the download is removed from the map and the
                // queue. Any remaining observers only produce a warning.
                if (refCount == 0) {
                    // last reference released, drop the download
                    manager.downloads.remove(url);
                    if (hasObservers()) {
                        DownloadManager.log.warn("%d observers on close: %s", observers.length, url);
                    }
                    synchronized (manager.queue) {
                        manager.queue.remove(this);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        return "download[" + url + "," + status + "]";
    }
}
