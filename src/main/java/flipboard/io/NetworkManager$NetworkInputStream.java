/*
 * Wraps a response body stream to count received bytes, capture debug copies of API responses,
 * tolerate read timeouts up to a stall limit, and report lost connectivity as a no-network error.
 * The constructor registers an open connection with the NetworkManager and takes the request's log
 * entry out of its map. close undoes that count once, parses any captured bytes into the log
 * entry, and cancels the HTTP call if the body was not read to the end. Callers must close the
 * stream to keep the open connection count balanced.
 */
package flipboard.io;

import com.squareup.okhttp.Response;

import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

class NetworkManager$NetworkInputStream extends FilterInputStream {
    final RequestLogEntry logEntry;
    final long stallLimitMs;
    final Response response;
    final NetworkManager manager;

    boolean closed;
    boolean reachedEof;

    NetworkManager$NetworkInputStream(NetworkManager networkManager, final Response response, InputStream in, long stallLimitMs) {
        super(in);
        manager = networkManager;
        this.response = response;
        this.stallLimitMs = stallLimitMs;
        // Paired with the single decrement in close, which the closed flag guards.
        manager.openConnections.incrementAndGet();
        if (FlipboardManager.instance.requestLoggingEnabled) {
            // The log entry is looked up by the request's tag when it has one, otherwise by the
            // request itself, and removed so only this stream claims it.
            Object tag = response.request();
            if (response.request().tag() != null) {
                tag = response.request().tag();
            }
            logEntry = networkManager.entriesByRequest.remove(tag);
        } else {
            logEntry = null;
        }
    }

    @Override
    public int read() throws IOException {
        // Fails before touching the socket when the manager already reports no connection.
        if (!manager.connected) {
            throw new NetworkManager$NoNetworkException();
        }

        try {
            int stalls = 0;
            while (true) {
                try {
                    int c = super.read();
                    if (c >= 0) {
                        manager.totalBytes += 1;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.incrementAndGet();
                            if (logEntry.receivedBytesStream != null) logEntry.receivedBytesStream.write(c);
                        }
                    }
                    if (c < 0) {
                        reachedEof = true;
                    }
                    return c;
                } catch (SocketTimeoutException e) {
                    // Each timeout counts as 20 seconds against the stall limit: with a 20000 ms
                    // limit the first timeout (0 >= 20000 is false) is retried and the second
                    // (20000 >= 20000) is thrown; with 40000 ms two retries are made. Losing
                    // connectivity stops the retries at once.
                    if (stalls * 20000 >= stallLimitMs || !manager.connected) {
                        throw e;
                    }
                    ++stalls;
                }
            }
        } catch (IOException e) {
            // Any IO failure, including a rethrown timeout, becomes a no-network error when the
            // manager has gone offline, so callers can tell connectivity loss from other errors.
            throw !manager.connected ? new NetworkManager$NoNetworkException() : e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!manager.connected) {
            throw new NetworkManager$NoNetworkException();
        }

        try {
            int stalls = 0;
            while (true) {
                try {
                    int n = super.read(b, off, len);
                    if (n > 0) {
                        manager.totalBytes += n;
                        if (logEntry != null) {
                            logEntry.responseSizeBytes.addAndGet(n);
                            if (logEntry.receivedBytesStream != null)
                                logEntry.receivedBytesStream.write(b, off, n);
                        }
                    }
                    // End of stream is remembered so close can tell a fully read body from an
                    // abandoned one; only positive counts are added to the byte totals.
                    if (n < 0) {
                        reachedEof = true;
                    }
                    return n;
                } catch (SocketTimeoutException e) {
                    if (stalls * 20000 >= stallLimitMs || !manager.connected) {
                        throw e;
                    }
                    ++stalls;
                }
            }
        } catch (IOException e) {
            throw !manager.connected ? new NetworkManager$NoNetworkException() : e;
        }
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            manager.openConnections.decrementAndGet();
            closed = true;
            if (logEntry != null) {
                if (logEntry.receivedBytesStream != null) {
                    try {
                        // Feed update responses hold several JSON objects in sequence, so they are
                        // iterated one by one into a list under "streamed"; other responses parse
                        // as one object. Running out of memory while doing so is recorded in the
                        // entry instead of propagating.
                        if (logEntry.url.contains("updateFeed")) {
                            JsonIterator jsonIterator = JsonSerializationWrapper.iterate(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                            try {
                                List<Object> streamed = new ArrayList<>();
                                while (jsonIterator.hasNext()) {
                                    streamed.add(jsonIterator.next());
                                }
                                logEntry.response = new FLObject();
                                logEntry.response.set("streamed", streamed);
                            } catch (OutOfMemoryError e) {
                                Log.mainLog.error("Out of memory parsing network request response for debugging, %s", e);
                                e.printStackTrace();
                                logEntry.response = new FLObject();
                                logEntry.response.set("client-side error", "out of memory while parsing for this log entry");
                            } finally {
                                jsonIterator.close();
                            }
                        } else {
                            logEntry.response = JsonSerializationWrapper.fromJson(logEntry.receivedBytesStream.toByteArray(), FLObject.class);
                        }
                    } catch (Exception e) {
                        // Something went wrong parsing the parseable json response
                        e.printStackTrace();
                        logEntry.response = new FLObject();
                        logEntry.response.set("client-side error", e.getMessage());
                    } finally {
                        // The capture buffer is dropped whether parsing worked or not, releasing
                        // the copy of the body.
                        logEntry.receivedBytesStream = null;
                    }
                }
                logEntry.finished = true;
            }
        }

        try {
            super.close();

            // A body abandoned before end of stream has its call cancelled through the HTTP
            // client; this check runs on every close, even a repeated one.
            if (!reachedEof) {
                // abort connection if we haven't read to end of stream
                NetworkManager.log.warn("end of file not reached, aborting connection: %s",
                        response.request().urlString());
                manager.httpClient.cancel(response.request());
            }
        } catch (IOException e) {
            // Non-IO throwables from closing or cancelling are swallowed so close never fails
            // because of them.
            throw !manager.connected ? new NetworkManager$NoNetworkException() : e;
        } catch (Throwable t) {
            // ignored
        }
    }
}
