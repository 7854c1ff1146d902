/*
 * Records one HTTP request for the debug log. isFlipboardApiRequest decides by the configured
 * server base URL. clear resets every field so the entry object can be reused. responseSizeBytes
 * is an AtomicLong, so increments made from different threads are not lost.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One HTTP request of the debug request log: what was asked, the answer's status and size and,
 * for the app's API server, the parsed answer.
 */
public class RequestLogEntry {

    public String url;
    public String httpMethod;
    public int statusCode;
    public long startTimeUTC;
    public boolean finished;
    public final AtomicLong responseSizeBytes = new AtomicLong();
    public FLObject response;
    /** The answer's bytes while they are read (API requests only). */
    public transient ByteArrayOutputStream receivedBytesStream;

    /** Whether the request went to the app's API server. */
    public boolean isFlipboardApiRequest() {
        if (url == null) {
            return false;
        }
        String base = FlipboardManager.instance.sharedPreferences.getString("server_baseurl", null);
        // With a base URL configured, the test is a prefix match. Without one, any URL containing
        // "/v1/" counts.
        return base != null ? url.startsWith(base) : url.contains("/v1/");
    }

    /** Empties the entry so it can be used for another request. */
    public void clear() {
        url = null;
        httpMethod = null;
        statusCode = 0;
        startTimeUTC = 0;
        finished = false;
        // Reset in place rather than replaced, because the field is final.
        responseSizeBytes.set(0);
        response = null;
        receivedBytesStream = null;
    }
}
