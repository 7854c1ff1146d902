/*
 * Collects usage events into batches, compresses each batch into a form-encoded body and posts it
 * to the URL from getUsageUrl. Events pushed through submit are buffered until GROUPING_TIME ms
 * pass with no new event, then serialized, url-encoded behind "data=", deflated and sent by
 * upload. A batch that cannot be sent, because the network check fails, the call fails or the
 * server returns a non-success status, is appended to a cache file as one line.
 * networkBecameAvailable reads back and deletes that file on an IO thread and sends its events
 * through the same deflate and upload path. Subclasses supply serialization, cache parsing and the
 * metadata getters, whose defaults here return null, zero or fixed values.
 */
package flipboard.toolbox.usage;

import android.content.Context;
import android.util.Pair;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.HttpUtil;
import flipboard.toolbox.JavaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public abstract class UsageManager {

    /**
     * Debounce window: a batch closes once this many milliseconds pass with no new event.
     */
    public static final int GROUPING_TIME = 1000; // milliseconds
    private final File usageCacheFile;
    private final int utcOffsetMinutes;
    private final Context context;

    private final OkHttpClient httpClient;

    private final SerializedSubject<UsageEvent, UsageEvent> eventBus;
    /**
     * Running total of request body lengths for successful uploads; it is updated from the HTTP
     * callback thread, hence atomic.
     */
    public final AtomicLong bytesTransferred = new AtomicLong();
    /**
     * Read only by the default isChina, so a subclass that overrides isChina ignores it.
     */
    private boolean china;

    public UsageManager(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
        this.china = false;

        Calendar calendar = Calendar.getInstance();
        // Both offsets are in milliseconds; e.g. UTC+5:30 with no daylight saving gives 19,800,000
        // ms, which becomes 330 minutes. The value is fixed here at construction.
        int offsetMillis = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        utcOffsetMinutes = offsetMillis / 60 / 1000;

        usageCacheFile = new File(context.getCacheDir(), "usage-events.json");
        // Wrapping the subject serializes onNext calls, so submit may be called from several
        // threads.
        eventBus = new SerializedSubject<>(PublishSubject.create());
        // The buffer boundary is the same stream debounced, so each quiet period emits everything
        // gathered so far as one list; e.g. events at 0, 400 and 900 ms with nothing after close
        // as a single list of three at about 1900 ms. In RxJava 1 the timed debounce runs on the
        // computation scheduler, so deflate and upload run off the submitting thread.
        eventBus.buffer(
                eventBus.debounce(GROUPING_TIME, TimeUnit.MILLISECONDS)
        ).map(new Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
            @Override
            public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> events) {
                return deflate(events);
            }
        }).subscribe(new Action1<Pair<List<UsageEvent>, byte[]>>() {
            @Override
            public void call(Pair<List<UsageEvent>, byte[]> eventListBytePair) {
                upload(eventListBytePair.first, eventListBytePair.second);
            }
        });
    }

    /**
     * The text goes through getBytes() with the platform default charset before compression. The
     * events are returned with the body so that upload can cache or recycle the same list if
     * sending is not possible.
     */
    Pair<List<UsageEvent>, byte[]> deflate(List<UsageEvent> events) {
        byte[] serverPayload;
        StringBuilder payloadBuilder = new StringBuilder();
        payloadBuilder.append("data=");
        payloadBuilder.append(HttpUtil.urlEncode(serialize(events)));
        byte[] payloadData = payloadBuilder.toString().getBytes();
        serverPayload = HttpUtil.deflate(payloadData);
        return new Pair<>(events, serverPayload);
    }

    public void submit(UsageEvent usageEvent) {
        eventBus.onNext(usageEvent);
    }

    /**
     * An empty list returns before any request is built, which covers an empty cache from
     * networkBecameAvailable. Events are recycled once cached or once the callback finishes, so
     * callers must not use the list afterwards.
     */
    void upload(final List<UsageEvent> events, final byte[] tosend) {
        if (events.isEmpty()) {
            return;
        }
        final boolean networkAvailable = isNetworkAvailable();
        if (!networkAvailable) {
            addToCache(events);
            UsageEvent.recycle(events);
            return;
        }
        // The deflate header declares the body as compressed; the form media type matches the
        // "data=" prefix that deflate adds before compression.
        Request request = new Request.Builder().url(getUsageUrl()).header("Content-Encoding", "deflate").post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), tosend)).build();
        // The call is asynchronous, and from here the callback owns the event list.
        httpClient.newCall(request).enqueue(new UploadCallback(this, events));
    }

    /**
     * Each event is written with no separator, and one newline follows the batch, so readValues
     * must parse that stream. An IOException is only printed, and the batch is then lost.
     * Synchronization stops an append from landing between another thread's read and delete in
     * getAndEmptyCache.
     */
    public synchronized void addToCache(List<UsageEvent> events) {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(usageCacheFile, true); // append
            for (UsageEvent event : events) {
                serialize(event, output);
            }
            output.write('\n'); // one line per cached batch
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            JavaUtil.closeQuietly(output);
        }
    }

    /**
     * With no file the result is an empty list. The file is deleted only after readValues returns;
     * if opening it throws FileNotFoundException, the empty list is returned and the file is left
     * in place.
     */
    synchronized List<UsageEvent> getAndEmptyCache() {
        List<UsageEvent> cachedItems = Collections.emptyList();
        if (usageCacheFile.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(usageCacheFile);
                cachedItems = readValues(inputStream);
                usageCacheFile.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                JavaUtil.closeQuietly(inputStream);
            }
        }
        return cachedItems;
    }

    /**
     * The default always reports the network as up, so upload tries to send unless a subclass
     * overrides this.
     */
    protected boolean isNetworkAvailable() {
        return true;
    }

    public abstract List<UsageEvent> readValues(InputStream inputStream);

    public abstract String serialize(Object event);

    public abstract void serialize(Object event, OutputStream output);

    public abstract UsageEvent.ProductType getProductType();

    /**
     * Every cached batch is read back and sent as one request. If that request fails, it is
     * appended to the cache again.
     */
    public void networkBecameAvailable() {
        if (isNetworkAvailable()) {
            Observable.just((Object) null).subscribeOn(Schedulers.io())
                    .map(new Func1<Object, List<UsageEvent>>() {
                        @Override
                        public List<UsageEvent> call(Object ignore) {
                            return getAndEmptyCache();
                        }
                    })
                    .map(new Func1<List<UsageEvent>, Pair<List<UsageEvent>, byte[]>>() {
                        @Override
                        public Pair<List<UsageEvent>, byte[]> call(List<UsageEvent> ignore) {
                            return deflate(ignore);
                        }
                    })
                    .subscribe(new Action1<Pair<List<UsageEvent>, byte[]>>() {
                        @Override
                        public void call(Pair<List<UsageEvent>, byte[]> listEntry) {
                            upload(listEntry.first, listEntry.second);
                        }
                    });
        }

    }

    /**
     * These defaults supply no metadata; subclasses override them to fill events.
     */
    public String getUDID() {
        return null;
    }

    public String getSessionId() {
        return null;
    }

    public int getUserId() {
        return 0;
    }

    public int getUtcOffsetMinutes() {
        return utcOffsetMinutes;
    }

    public String getVersion() {
        return AndroidUtil.getVersionName(context);
    }

    public String getAppMode() {
        return null;
    }

    public String getActivatedVersion() {
        return null;
    }

    public String getRunningExperiments() {
        return null;
    }

    public boolean isChina() {
        return china;
    }

    public void setChina(boolean china) {
        this.china = china;
    }

    public String getContentGuideEdition() {
        return null;
    }

    public String getUsageUrl() {
        return null;
    }

    public String getNetworkOperatorName() {
        return null;
    }

    public String getNetwork() {
        return null;
    }

    /**
     * Result of one usage upload: a failed or refused batch is kept in the cache file for a later
     * retry; either way the events are recycled afterwards.
     */
    static class UploadCallback implements Callback {
        final UsageManager manager;
        final List<UsageEvent> events;

        UploadCallback(UsageManager manager, List<UsageEvent> events) {
            this.manager = manager;
            this.events = events;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            manager.addToCache(events);
            UsageEvent.recycle(events);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            try {
                if (response.isSuccessful()) {
                    // This is the length of the deflated body. It is added only when positive,
                    // because a length of -1 means it is unknown.
                    long sent = response.request().body().contentLength();
                    if (sent > 0) {
                        manager.bytesTransferred.addAndGet(sent);
                    }
                } else {
                    manager.addToCache(events);
                }
            } finally {
                response.body().close();
                UsageEvent.recycle(events);
            }
        }
    }
}
