/*
 * Keeps the app-wide connectivity state (connected, wifi, paused, mobile data policy), runs HTTP
 * requests through one OkHttp client, and estimates data usage in totalBytes. updateStatus stores
 * new state from connectivity broadcasts and pause calls and tells observers whether the network
 * can be used and whether it is wifi. executeRequest checks the build date, the restriction flag
 * and availability before calling the client and may record a request log entry; wrapBodyStream
 * then decodes the body and wraps it in a NetworkInputStream that claims that entry and counts
 * bytes. The constructor publishes itself as the static instance.
 */
package flipboard.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observable$Proxy;
import flipboard.toolbox.Observer;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * This singleton tracks network connectivity and data usage, and executes HTTP requests.
 * State listeners register through {@link NetworkManager#addObserver(flipboard.toolbox.Observer)}.
 */
public class NetworkManager {
    public static final Log log = Log.getLogger("network");

    private final Context context;
    private final Observable$Proxy<NetworkManager, Boolean, Boolean> observers;

    /**
     * Limit for stalled response reads, in milliseconds.
     */
    public static final long requestTimeoutMs = FlipboardManager.debugMode ? 40 * 1000 : 20 * 1000;

    public final ConnectivityManager connectivityManager;

    /**
     * Whether an active network with working data connection is present.
     * Can be used to quickly abort operations.
     */
    boolean connected;

    /**
     * Power-saver flag to prevent long-running and hence power-intensive operations from taking place.
     */
    boolean paused;

    /**
     * Controllable policy for mobile data use. Valid values are "enabled", "disabled", "ondemand".
     */
    public String mobileDataSetting;

    /**
     * Set to a String containing a proxy IP address for location testing,
     * or null for no location override.
     */
    public String locationOverride;

    /**
     * Whether the active network is wifi.
     */
    private boolean onWifi;

    /**
     * Idle state.
     */
    private boolean idle;

    public final TelephonyManager telephonyManager;

    /**
     * HTTP client used for all requests.
     */
    public final OkHttpClient httpClient;

    /**
     * Number of currently open network streams. Should be 0 when idle.
     */
    AtomicInteger openConnections;

    /**
     * Number of currently running requests.
     */
    private AtomicInteger activeRequests;


    /**
     * The request log lists exist only when request logging is enabled at construction; apiLog
     * keeps up to 50 API requests and otherLog up to 150 others, oldest first.
     */
    public List<RequestLogEntry> apiLog;
    private int maxApiLogSize = 50;
    public List<RequestLogEntry> otherLog;
    private int maxOtherLogSize = 150;
    /**
     * Maps each logged request to its entry until the response stream's constructor removes it.
     */
    public ConcurrentHashMap<Request, RequestLogEntry> entriesByRequest;
    /**
     * URLs of requests being executed; added only when logging is on, but removed after every
     * request.
     */
    public static final Set<String> inFlightUrls = new HashSet<>();
    public long totalBytes;

    public static NetworkManager instance;

    public NetworkManager(Context context, CookieManager cookieManager) {
        instance = this;

        if (FlipboardManager.instance.requestLoggingEnabled) {
            apiLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxApiLogSize));
            otherLog = Collections.synchronizedList(new ArrayList<RequestLogEntry>(maxOtherLogSize));
            entriesByRequest = new ConcurrentHashMap<Request, RequestLogEntry>();
        }

        this.context = context;

        SharedPreferences settings = FlipboardManager.instance.sharedPreferences;
        activeRequests = new AtomicInteger();
        openConnections = new AtomicInteger();
        totalBytes = 0;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnected();
        // Starts paused, so isPaused and canUseNetwork report paused until resumeNetwork clears
        // it.
        paused = true;
        onWifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        observers = new Observable$Proxy<NetworkManager, Boolean, Boolean>(this);
        locationOverride = settings.getString("location_override", null);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent preference means "enabled"; setMobileDataPolicy removes the key for that
        // value, so the two agree.
        mobileDataSetting = settings.getString("mobile_data", "enabled");

        // set up the okhttp client
        httpClient = new OkHttpClient();
        httpClient.setCookieHandler(cookieManager);
        ConfigSetting config = FlipboardManager.instance.getConfig();
        // Connect, read and write timeouts come from the config in seconds; a read timeout
        // surfaces as the SocketTimeoutException that NetworkInputStream retries.
        httpClient.setConnectTimeout(config.NetworkConnectionTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setReadTimeout(config.NetworkReadTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setWriteTimeout(config.NetworkWriteTimeoutSeconds, TimeUnit.SECONDS);
        httpClient.setHostnameVerifier(OkHostnameVerifier.INSTANCE);

        if (locationOverride != null) {
            Log.mainLog.warn("location override: %s", locationOverride);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity broadcasts reach updateStatus through ConnectivityReceiver on the UI thread.
        context.registerReceiver(new ConnectivityReceiver(this), intentFilter);

        if (log.enabled) {
            logStatus("started");
        }
    }

    /**
     * Answers whether the network is available and usable on a functional level.
     */
    public final boolean isNetworkAvailable() {
        // Example: connected on mobile with policy "ondemand" counts as available, while
        // "disabled" on mobile does not; on wifi the policy does not matter.
        return connected && (onWifi || !"disabled".equals(mobileDataSetting));
    }

    public final boolean isConnectedWifi() {
        return connected && onWifi;
    }

    /**
     * Answers whether the app has been paused or the screen is locked, and won't engage in power-intensive tasks.
     */
    public final boolean isPaused() {
        // Reduces to paused or screen locked: the screen lock is only checked when not paused.
        return !paused && AndroidUtil.isScreenLocked(context) || paused;
    }

    public final boolean canUseNetwork() {
        return isNetworkAvailable() && !isPaused();
    }

    public final boolean isOnDemandOnMobile() {
        // On-demand applies only on mobile: wifi or an unavailable network makes this false.
        return isNetworkAvailable() && !isConnectedWifi() && "ondemand".equals(mobileDataSetting);
    }

    public final synchronized void setMobileDataPolicy(String newSetting) {
        if (!mobileDataSetting.equals(newSetting)) {
            mobileDataSetting = newSetting;
            SharedPreferences settings = FlipboardManager.instance.sharedPreferences;
            // "enabled" is stored by removing the key, matching the constructor's default; any
            // other value is written as is. Observers then receive the recomputed canUseNetwork
            // and wifi values.
            String s = newSetting.equals("enabled") ? null : newSetting;
            if (s == null) {
                settings.edit().remove("mobile_data").apply();
            } else {
                settings.edit().putString("mobile_data", s).apply();
            }
            logStatus("mobile " + s);
            observers.notifyObservers(canUseNetwork(), isConnectedWifi());
        }
    }

    public final void resumeNetwork() {
        // Passing the current connected and wifi values means only the paused flag can change;
        // updateStatus asserts the main thread, so both resume and pause must be called there.
        updateStatus(connected, false, onWifi);
    }

    public final void pauseNetwork() {
        updateStatus(connected, true, onWifi);
    }

    /**
     * Updates the state of this network manager, logging and notifying listeners.
     */
    final synchronized void updateStatus(boolean nextConnected, boolean nextPaused, boolean nextOnWifi) {
        // The global restriction flag forces paused on, so resumeNetwork cannot unpause while it
        // is set.
        nextPaused = nextPaused | FlipboardManager.instance.networkRestricted;
        FlipboardManager.assertMainThread();
        // changed info at all?
        if (connected != nextConnected || paused != nextPaused || onWifi != nextOnWifi) {
            connected = nextConnected;
            paused = nextPaused;
            onWifi = nextOnWifi;
            if (log.enabled) {
                logStatus("network status");
            }
            observers.notifyObservers(canUseNetwork(), nextOnWifi);
        }
    }

    public final void addObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        observers.addObserver(observer);
    }

    public final void removeObserver(Observer<NetworkManager, Boolean, Boolean> observer) {
        observers.removeObserver(observer);
    }

    /**
     * Adds fudge factor for request headers to estimation of data usage.
     */
    public final void addRequestOverhead(String url) {
        // count about 10kB of overhead per request
        if (!url.startsWith("https://beacon.example/")) {
            // Each request is charged a flat 10240 bytes (10 kB) for headers, except requests
            // under one fixed URL prefix.
            totalBytes += 10240;
        }
    }

    public final Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder();
        // Advertising gzip and deflate matches the two encodings wrapBodyStream can decode; any
        // other Content-Encoding makes it throw.
        builder.header("Accept-Encoding", "gzip, deflate");
        if (locationOverride != null) {
            builder.header("X-Forwarded-For", locationOverride);
        }
        return builder;
    }

    /**
     * Executes the given HTTP request after adding necessary boilerplate and safety measures.
     */
    public final Response executeRequest(Request request, boolean aggressiveNetwork) throws IOException {
        // abort https if we don't have a valid date set
        if (!FlipboardApplication.instance.isAfterBuildDate() && request.urlString().startsWith("https")) {
            throw new IOException("Date not set, can't do https request");
        }

        // is the network disabled?
        if (FlipboardManager.instance.networkRestricted && !aggressiveNetwork) {
            // aggressiveNetwork bypasses only this restriction check; the availability check below
            // still applies.
            throw new IOException("network is paused, or data use is restricted");
        }

        RequestLogEntry logEntry = null;
        Response response;
        if (FlipboardManager.instance.requestLoggingEnabled) {
            // A full apiLog has its oldest entry cleared and reused, checked before otherLog, and
            // the URL then decides which list it joins: with 50 API entries and a non-API request,
            // an API entry is recycled into otherLog.
            if (apiLog.size() >= maxApiLogSize) {
                logEntry = apiLog.remove(0);
                logEntry.clear();
            } else if (otherLog.size() >= maxOtherLogSize) {
                logEntry = otherLog.remove(0);
                logEntry.clear();
            } else {
                logEntry = new RequestLogEntry();
            }

            logEntry.url = request.urlString();
            logEntry.startTimeUTC = System.currentTimeMillis();
            if (logEntry.isFlipboardApiRequest()) {
                apiLog.add(logEntry);
            } else {
                otherLog.add(logEntry);
            }
            // Added before the call and removed in finally, so the set holds only requests in
            // progress; the removal runs even when logging is off.
            inFlightUrls.add(request.urlString());
            entriesByRequest.put(request, logEntry);
        }

        // activeRequests is raised before the availability check so the decrement in finally
        // always has a matching increment.
        activeRequests.incrementAndGet();
        try {
            if (!isNetworkAvailable()) {
                throw new NetworkManager$NoNetworkException();
            }

            response = httpClient.newCall(request).execute();

            if (FlipboardManager.instance.requestLoggingEnabled) {
                // Capture the response payload for debugging
                if (logEntry != null && logEntry.isFlipboardApiRequest()) {
                    // Only API responses get a capture buffer; NetworkInputStream copies body
                    // bytes into it and parses them on close.
                    logEntry.receivedBytesStream = new ByteArrayOutputStream();
                }
                response.header("FL-JOB-ID");
            }

            // count bytes sent with POST?
            if (response.code() == 200 && request.method().equals("POST")) {
                if (request.body() != null) {
                    long bytesSent = request.body().contentLength();
                    totalBytes += bytesSent;
                }
            }

            if (logEntry != null) {
                logEntry.statusCode = response.code();
                logEntry.httpMethod = request.method();
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException is reported as an invalid URL, IO errors become a
            // no-network error when disconnected, and anything else is wrapped as an IOException
            // naming the URL, so callers only handle IOException.
            throw new IOException("invalid url: " + request.urlString());
        } catch (IOException e) {
            throw !connected ? new NetworkManager$NoNetworkException() : e;
        } catch (Exception e) {
            throw new IOException("error during request: " + request.urlString(), e);
        } finally {
            activeRequests.decrementAndGet();
            inFlightUrls.remove(request.urlString());
        }
        return response;
    }

    /**
     * Adds common cleanup and instrumentation to input stream.
     */
    public final InputStream wrapBodyStream(Response response) throws IOException {
        // The stall limit is the fixed requestTimeoutMs, 20 s or 40 s in debug mode. The caller
        // must close the returned stream, which balances openConnections and cancels the call when
        // the body is not fully read.
        long stallLimitMs = requestTimeoutMs;
        if (!isNetworkAvailable()) {
            throw new NetworkManager$NoNetworkException();
        }

        if (response == null) {
            throw new IOException("null response");
        } else if (response.body() == null) {
            throw new IOException("null response entity");
        }

        InputStream in = response.body().byteStream();

        // possibly unzip
        String encoding = response.header("Content-Encoding");
        if (encoding != null) {
            // Header matching ignores case; an unknown encoding throws before any stream is
            // wrapped, so no open connection is counted for it.
            if (encoding.equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(in);
            } else if (encoding.equalsIgnoreCase("deflate")) {
                in = new InflaterInputStream(in);
            } else {
                throw new IOException("unknown content encoding: " + encoding);
            }
        }

        // Wrap the stream to track usage and ensure proper cleanup
        return new NetworkManager$NetworkInputStream(this, response, in, stallLimitMs);
    }

    public final void logStatus(String action) {
        StringBuilder s = new StringBuilder();
        s.append(connected ? "connected" : "disconnected");
        if (connected && onWifi) {
            s.append(", wifi");
        }
        if (connected && !onWifi) {
            s.append(", mobile");
            if (!mobileDataSetting.equals("enabled")) {
                s.append("=").append(mobileDataSetting);
            }
        }
        if (connected && idle) {
            s.append(", idle");
        }
        if (paused) {
            s.append(", paused");
        }
        if (AndroidUtil.isScreenLocked(context)) {
            s.append(", screenlocked");
        }
        if (FlipboardManager.instance.user == null) {
            s.append(", nouser");
        }
        if (activeRequests.get() > 0) {
            s.append(", requests=").append(activeRequests.get());
        }
        if (openConnections.get() > 0) {
            s.append(", connections=").append(openConnections.get());
        }
        if (totalBytes > 0) {
            s.append(", total=").append(JavaUtil.formatBytes(totalBytes));
        }
    }

    static class ConnectivityReceiver extends BroadcastReceiver {
        final NetworkManager networkManager;

        ConnectivityReceiver(NetworkManager networkManager) {
            super();
            this.networkManager = networkManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FlipboardManager.assertMainThread();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo otherNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                // EXTRA_OTHER_NETWORK_INFO, when present, describes the network being failed over
                // to, so it is preferred over asking for the active network.
                NetworkInfo activeNetwork = otherNetwork != null
                        ? otherNetwork
                        : networkManager.connectivityManager.getActiveNetworkInfo();
                boolean changedOnWifi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
                boolean changedConnected = activeNetwork != null && activeNetwork.isConnected();
                FlipboardManager.assertMainThread();
                // The current paused flag is passed through so a connectivity change never alters
                // the pause state.
                networkManager.updateStatus(changedConnected, networkManager.paused, changedOnWifi);
            }
            // Status is logged for every received action when the network log is enabled, not only
            // for connectivity changes.
            if (NetworkManager.log.enabled) {
                networkManager.logStatus(action);
            }
        }
    }
}
