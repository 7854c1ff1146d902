/*
 * Keeps one shared Download per url, hands out counted references to it, and fetches missing files
 * into a cache directory named by the SHA-1 of each url. getDownload settles a new download's
 * first state from the cache file, the enabled and cacheOnly flags, the caller's urgency and wifi:
 * it becomes Ready, NotFound, queued or Paused. Three daemon workers take queued downloads from a
 * priority queue. Each fetch writes a .part file, renames it into place and trims the directory to
 * the configured size. Network changes flip the paused flag and wake the workers.
 */
package flipboard.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import rx.Observable;
import rx.Subscriber;

/**
 * Downloads files (mostly images) into a cache directory, highest priority first, with a few
 * worker threads. A {@link Download} is shared by everyone asking for the same url and reports
 * its state to its observers.
 */
public class DownloadManager {
    public static final Log log = Log.getLogger("download");
    public static DownloadManager instance;

    private static final int WORKERS = 3;

    /**
     * Every tracked Download by url. Lookups, inserts and reference counting run under this map's
     * lock.
     */
    final Map<String, Download> downloads = new HashMap<>();
    /**
     * Ordered by Download's own comparison. Its monitor guards it, and workers wait on that same
     * monitor.
     */
    final PriorityQueue<Download> queue = new PriorityQueue<>();
    /** Set while the network is paused; queued downloads wait. */
    boolean paused;
    /**
     * While false, nothing new is fetched and workers stay idle.
     */
    private boolean enabled = true;

    public final File cacheDirectory;
    /** Bytes in the cache directory. */
    public long cacheSize;
    /** Files in the cache directory. */
    public int cacheCount;
    /** The chosen cache size ("cache_size"); the oldest files go beyond it. */
    final long maxCacheSize;

    public DownloadManager(Context context) {
        instance = this;
        // the content cache settings: the storage ("cache_location") and the size, such as "128MB"
        SharedPreferences settings = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // The external cache is used only if the setting asks for it and the platform returns a
        // directory; otherwise the internal cache directory is used.
        File external = "external".equals(settings.getString("cache_location", "external")) ? context.getExternalCacheDir() : null;
        cacheDirectory = new File(external != null ? external : context.getCacheDir(), "downloads");
        // Only an MB suffix is understood: "128MB" becomes 128 * 1024 * 1024 = 134217728 bytes.
        maxCacheSize = Long.parseLong(settings.getString("cache_size", "128MB").replace("MB", "")) * 1024 * 1024;
        cacheDirectory.mkdirs();
        // The counters start from what is already on disk, leftover .part files included.
        File[] files = cacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                cacheSize += file.length();
                cacheCount++;
            }
        }
        // Trimming right away brings an existing directory within the chosen size.
        trim();
        // Without a NetworkManager the workers start paused.
        paused = NetworkManager.instance == null || !NetworkManager.instance.canUseNetwork();
        if (NetworkManager.instance != null) {
            NetworkManager.instance.addObserver(new Observer<NetworkManager, Boolean, Boolean>() {
                @Override
                public void update(NetworkManager sender, Boolean canUseNetwork, Boolean onWifi) {
                    // The flag changes under the queue lock, and notifyAll makes waiting workers
                    // re-check it at once.
                    synchronized (queue) {
                        paused = !canUseNetwork;
                        queue.notifyAll();
                    }
                    // paused downloads go back in the queue when the network (or wifi) allows them
                    if (canUseNetwork) {
                        // A copy is taken so that refreshPriority runs without the map lock held.
                        List<Download> all;
                        synchronized (downloads) {
                            all = new ArrayList<>(downloads.values());
                        }
                        for (Download download : all) {
                            download.refreshPriority();
                        }
                    }
                }
            });
        }
        // Three daemon threads, so they never keep the process alive, running just above minimum
        // thread priority.
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "download-" + i);
            worker.setDaemon(true);
            worker.setPriority(Thread.MIN_PRIORITY + 1);
            worker.start();
        }
    }

    /**
     * Returns the shared download of url, starting it when needed; the caller owns a reference and
     * must {@link Download#release()} it.
     *
     * @param userRequested the user is waiting for it: it is fetched even off wifi
     * @param cacheOnly     only the cached copy is used; nothing is fetched
     */
    public final Download getDownload(String url, boolean userRequested, boolean cacheOnly) {
        Download download;
        boolean fresh = false;
        synchronized (downloads) {
            download = downloads.get(url);
            if (download == null) {
                download = new Download(this, url);
                downloads.put(url, download);
                fresh = true;
            }
            // Both a new and an existing entry gain one reference on every call.
            download.refCount++;
        }
        // Only the call that created the entry sets its first state, and it does so after leaving
        // the map lock.
        if (fresh) {
            File file = getCacheFile(url);
            if (file.exists()) {
                // A cached file makes the download Ready at once, with its type sniffed from the
                // file since no header is known.
                download.setState(Download$Status.Ready, DownloadManager$FileData.create(file, null));
            } else if (cacheOnly || !enabled) {
                // When fetching is not allowed (cacheOnly, or the cache turned off), a missing
                // file is reported NotFound straight away.
                download.setState(Download$Status.NotFound, null);
            } else if (userRequested || NetworkManager.instance.isConnectedWifi()) {
                download.setState(Download$Status.Scheduled, null);
                synchronized (queue) {
                    queue.add(download);
                    queue.notifyAll();
                }
            } else {
                download.setState(Download$Status.Paused, null);
            }
        } else if (userRequested && download.status == Download$Status.Paused) {
            // the state is set before queueing (and outside the queue lock: Download locks itself
            // before the queue)
            download.setState(Download$Status.Scheduled, null);
            // contains keeps a download from being queued twice.
            synchronized (queue) {
                if (!queue.contains(download)) {
                    queue.add(download);
                    queue.notifyAll();
                }
            }
        }
        return download;
    }

    /**
     * Downloads url and emits the file once it is in the cache.
     */
    public final Observable<File> download(final String url, final boolean userRequested, final boolean cacheOnly) {
        // Nothing starts until subscription. Each subscriber takes its own reference and releases
        // it when a final state arrives.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                final Download download = getDownload(url, userRequested, cacheOnly);
                download.addObserver(new Download$Observer(userRequested ? 100 : 0) {
                    @Override
                    public void update(Download sender, Download$Status status, Download$Data data) {
                        switch (status) {
                            case Ready:
                                // The observer removes itself before emitting so it fires only
                                // once. The reference is released after the subscriber has the
                                // file.
                                sender.removeObserver(this);
                                subscriber.onNext(data.getFile());
                                subscriber.onCompleted();
                                sender.release();
                                break;
                            case NotFound:
                            case Timeout:
                            case Failed:
                                sender.removeObserver(this);
                                // Each failed final state ends the stream with an IOException
                                // naming the status and url. Intermediate states such as
                                // Scheduled, Downloading and Paused are ignored.
                                subscriber.onError(new IOException("download " + status + ": " + url));
                                sender.release();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts a low-priority download of url into the cache, unless it is there already.
     */
    public final void prefetch(String url) {
        if (!getCacheFile(url).exists()) {
            // The reference from getDownload is given back at once. As a background request, it is
            // only queued on wifi.
            getDownload(url, false, false).release();
        }
    }

    /**
     * Turning the cache off stops new downloads and empties the cache directory.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            List<Download> dropped;
            synchronized (queue) {
                // Only queued downloads are dropped. A download a worker already polled keeps
                // running.
                dropped = new ArrayList<>(queue);
                queue.clear();
            }
            // the state is set outside the queue lock: Download locks itself before the queue
            for (Download download : dropped) {
                download.setState(Download$Status.NotFound, null);
            }
            // Every file in the directory is deleted, partial ones included, and the counters
            // start over at zero.
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            cacheSize = 0;
            cacheCount = 0;
        }
    }

    public final void dumpState() {
        synchronized (downloads) {
            log.warn("downloads: %d, queued: %d, paused: %s, cache: %d files, %d bytes", downloads.size(), queue.size(), paused, cacheCount, cacheSize);
            for (Download download : downloads.values()) {
                log.warn("  %s refs=%d priority=%d", download, download.refCount, download.priority);
            }
        }
    }

    /**
     * Maps a url to its cache file, so a cache hit needs no index.
     */
    final File getCacheFile(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The name is the 40 hex digits of the SHA-1 of the url's UTF-8 bytes. Masking
                // with 0xff turns a signed byte into 0..255, so byte -1 prints as ff and 10 prints
                // as 0a.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(cacheDirectory, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must provide SHA-1 and UTF-8, so this is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the oldest files until the cache fits its size; files still being written stay.
     */
    private synchronized void trim() {
        File[] files = cacheDirectory.listFiles();
        // Nothing happens while the total is within the limit.
        if (cacheSize <= maxCacheSize || files == null) {
            return;
        }
        // Sorting by modification time puts the oldest files first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && cacheSize > maxCacheSize; i++) {
            // .part files are downloads still being written and are skipped, so the total can stay
            // above the limit.
            if (!files[i].getName().endsWith(".part")) {
                cacheSize -= files[i].length();
                cacheCount--;
                files[i].delete();
            }
        }
    }

    private void work() {
        while (true) {
            Download download;
            synchronized (queue) {
                // A worker sleeps while nothing is queued, the network is paused or the cache is
                // off. A queue add, a network change or a scheduled user request wakes it through
                // notifyAll.
                while (queue.isEmpty() || paused || !enabled) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // Interrupting a worker ends its thread.
                        return;
                    }
                }
                download = queue.poll();
            }
            // The fetch runs outside the lock, so other workers can take the next download
            // meanwhile.
            fetch(download);
        }
    }

    private void fetch(Download download) {
        download.setState(Download$Status.Downloading, null);
        File file = getCacheFile(download.url);
        // Data goes to a .part file first, so the cache name appears only for a complete download,
        // and trim leaves the unfinished file alone.
        File temp = new File(file.getPath() + ".part");
        try {
            Request request = NetworkManager.instance.newRequestBuilder().url(download.url).build();
            Response response = NetworkManager.instance.executeRequest(request, false);
            // 404 is final as NotFound, and any other non-success status is Failed. In both cases
            // the body is closed to free the connection.
            if (response.code() == 404) {
                response.body().close();
                download.setState(Download$Status.NotFound, null);
                return;
            }
            if (!response.isSuccessful()) {
                response.body().close();
                download.setState(Download$Status.Failed, null);
                return;
            }
            // contentLength is -1 when the server sends no length; progress is then left
            // unchanged.
            long length = response.body().contentLength();
            InputStream in = NetworkManager.instance.wrapBodyStream(response);
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (length > 0) {
                        // Progress is the share received so far: 4096 of 16384 bytes gives 0.25.
                        download.progress = (float) total / length;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename puts the finished file under its cache name in one step. If it fails, the
            // download is Failed.
            if (!temp.renameTo(file)) {
                download.setState(Download$Status.Failed, null);
                return;
            }
            // The new file is counted before trimming, so it counts toward the limit; as the
            // newest file, it is deleted last.
            synchronized (this) {
                cacheSize += file.length();
                cacheCount++;
                trim();
            }
            // The server's Content-Type is used when present; otherwise the type is read from the
            // file.
            download.setState(Download$Status.Ready, DownloadManager$FileData.create(file, response.header("Content-Type")));
        } catch (IllegalArgumentException e) {
            // an address that can't be fetched, such as "null"
            download.setState(Download$Status.Failed, null);
        } catch (SocketTimeoutException e) {
            temp.delete();
            // A timeout deletes the partial file and is reported as Timeout rather than Failed.
            download.setState(Download$Status.Timeout, null);
        } catch (IOException e) {
            temp.delete();
            // An I/O error while the network is unusable parks the download as Paused. Any other
            // error is logged and marked Failed.
            if (!NetworkManager.instance.canUseNetwork()) {
                download.setState(Download$Status.Paused, null);
            } else {
                log.warn("download failed: %s: %s", download.url, e);
                download.setState(Download$Status.Failed, null);
            }
        }
    }
}
