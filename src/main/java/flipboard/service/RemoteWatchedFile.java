/*
 * Keeps one static server file in sync with a copy in the app's files. The contents are held in
 * memory and read lazily from the cache file. addObserver delivers the held copy in the background
 * and starts a fetch if none has succeeded in this process. refresh runs at most one fetch at a
 * time. On a changed response it drops the held bytes, rereads the cache file and delivers the new
 * contents to every observer; failures and maintenance are passed on too.
 */
package flipboard.service;

import android.content.Context;

import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.BufferedSource;
import okio.Okio;

/**
 * A static file of the app's API server (/v1/static/config.json, services.json, contentGuide.json, ...),
 * kept in a copy on the device. Observers get the copy on the device and every newer version; the
 * file is fetched again (conditionally, with the stored ETag) once per process and on refresh().
 */
public class RemoteWatchedFile {
    static final Log log = Log.getLogger("remotefile");

    public final String name;
    final File cacheFile;
    /**
     * Copy-on-write, so the loops that deliver on background threads never fail when observers are
     * added or removed at the same time.
     */
    private final List<RemoteWatchedFile$Observer> observers = new CopyOnWriteArrayList<>();
    /**
     * Null until it is read from cacheFile, and reset to null after a changed fetch so the new
     * file is reread.
     */
    private byte[] data;
    /**
     * Set only after a successful fetch; failures leave it false, so refreshIfNotFetched and later
     * observers try again.
     */
    private boolean fetched;
    /**
     * Set while a request is running, so concurrent refresh calls do not start a second one.
     */
    private boolean fetching;

    RemoteWatchedFile(String name) {
        this.name = name;
        this.cacheFile = getCacheFile(FlipboardManager.instance.appContext, name);
    }

    static File getCacheFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), "remote");
        // The result of mkdirs is ignored; it is false when the directory already exists.
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * Adds an observer. It is told about the copy on the device (off the main thread), and the
     * file is fetched if it has not been fetched yet in this process.
     */
    public void addObserver(final RemoteWatchedFile$Observer observer) {
        observers.add(observer);
        FlipboardManager.instance.runInBackground("RemoteWatchedFile:" + name, new Runnable() {
            @Override
            public void run() {
                // Reads the cache file on this background thread, not on the caller's thread.
                byte[] current = getData();
                if (current != null) {
                    // Once a fetch has succeeded in this process, the held bytes are the server's
                    // current version, so they are reported as not from cache.
                    deliver(observer, current, !fetched);
                }
                boolean fetch;
                // fetched is written under this lock in onSuccess, so it is read under the same
                // lock.
                synchronized (RemoteWatchedFile.this) {
                    fetch = !fetched;
                }
                if (fetch) {
                    refresh();
                }
            }
        });
    }

    /**
     * Fetches the file if it has not been fetched yet in this process (say, because the network
     * was not usable when it was first watched).
     */
    void refreshIfNotFetched() {
        boolean fetch;
        synchronized (this) {
            fetch = !fetched;
        }
        if (fetch) {
            refresh();
        }
    }

    public void removeObserver(RemoteWatchedFile$Observer observer) {
        observers.remove(observer);
    }

    /**
     * Synchronized so concurrent callers read the file only once; if reading fails, data stays
     * null and the next call tries again.
     */
    private synchronized byte[] getData() {
        if (data == null && cacheFile.exists()) {
            try {
                data = readFile(cacheFile);
            } catch (IOException e) {
                log.warn("cannot read %s: %s", cacheFile, e);
            }
        }
        return data;
    }

    private static byte[] readFile(File file) throws IOException {
        BufferedSource in = Okio.buffer(Okio.source(file));
        try {
            return in.readByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * An IOException from onLoaded is turned into onFailed for that observer only, and the others
     * still get the data.
     */
    private void deliver(RemoteWatchedFile$Observer observer, byte[] bytes, boolean fromCache) {
        try {
            observer.onLoaded(name, bytes, fromCache);
        } catch (IOException e) {
            log.warn("observer rejected %s: %s", name, e);
            observer.onFailed(e.getMessage());
        }
    }

    /**
     * Fetches the file from the server now (on a background thread); observers are told when it
     * changed.
     */
    public void refresh() {
        // Check and set happen under one lock; a call made while a fetch is running returns at
        // once and is not queued.
        synchronized (this) {
            if (fetching) {
                return;
            }
            fetching = true;
        }
        FlipboardManager.instance.runInBackground("RemoteWatchedFile:refresh:" + name, new Runnable() {
            @Override
            public void run() {
                FlipboardManager manager = FlipboardManager.instance;
                Flap$StaticFileRequest request = new Flap$StaticFileRequest(manager, manager.user, false);
                request.url = "/v1/static/" + name;
                request.formatUrl = true;
                // After a changed response the held bytes are dropped and reread from this same
                // file.
                request.cacheFile = cacheFile;
                request.observer = new Flap$StaticFileObserver() {
                    @Override
                    public void onSuccess(boolean changed) {
                        byte[] current;
                        synchronized (RemoteWatchedFile.this) {
                            fetched = true;
                            // Dropping data inside the lock, together with setting fetched, means
                            // a later getData rereads the file rather than returning the old
                            // bytes.
                            if (changed) {
                                data = null;
                            }
                        }
                        current = getData();
                        // An unchanged response delivers nothing, since observers already have the
                        // copy on the device.
                        if (changed && current != null) {
                            for (RemoteWatchedFile$Observer observer : observers) {
                                deliver(observer, current, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        log.warn("fetching %s failed: %s", name, message);
                        // Failure is only reported when there is no copy on the device; with a
                        // copy, observers keep it and fetched stays false.
                        if (getData() == null) {
                            for (RemoteWatchedFile$Observer observer : observers) {
                                observer.onFailed(message);
                            }
                        }
                    }

                    @Override
                    public void onMaintenance(String message) {
                        // The reason is also kept on the manager, outside this file's observers.
                        FlipboardManager.instance.maintenanceReason = message;
                        for (RemoteWatchedFile$Observer observer : observers) {
                            observer.onMaintenance(message);
                        }
                    }
                };
                try {
                    request.execute();
                } finally {
                    // Cleared in finally, so an exception from execute cannot leave fetching true
                    // and block every later refresh.
                    synchronized (RemoteWatchedFile.this) {
                        fetching = false;
                    }
                }
            }
        });
    }
}
