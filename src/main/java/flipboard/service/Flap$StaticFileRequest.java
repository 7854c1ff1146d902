/*
 * Fetches a remote static file over HTTP and keeps a local copy in cacheFile, reporting the
 * outcome to observer. execute may first expand url through Flap.buildStaticUrl, then adds
 * conditional-request headers from validators kept in shared preferences under keys derived from
 * the URL path, and then acts on the response status. A response lacking both server-identifying
 * headers is drained and reported as a failure; 304 keeps the cached copy, 418 reports
 * maintenance, and 200 streams the body to a temporary file that replaces the cache. url,
 * cacheFile and observer must be set before execute runs, and observer is cleared when it ends.
 */
package flipboard.service;

import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a static file into a local cache file, sending the stored ETag and
 * Last-Modified values so that an unchanged file is not fetched again.
 */
class Flap$StaticFileRequest extends Flap$FlapRequest {
    final Flap flap;
    Flap$StaticFileObserver observer;
    File cacheFile;
    /**
     * When true, url is expanded through Flap.buildStaticUrl with this request's user before use;
     * otherwise it is requested as is.
     */
    boolean formatUrl;
    String url;

    Flap$StaticFileRequest(Flap flap, User user, boolean flag) {
        super(flap, user, flag);
        this.flap = flap;
    }

    @Override
    protected final void execute() {
        String requestUrl = this.url;
        if (this.formatUrl) {
            requestUrl = this.flap.buildStaticUrl(this.url, this.user, new Object[0]);
        }
        try {
            Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(requestUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String path = new URL(requestUrl).getPath();
            // Stored validators are sent only when the cached file exists, because a 304 answer
            // with nothing on disk would leave no usable copy; a missing file therefore forces a
            // full download.
            boolean cached = (this.cacheFile != null) && (this.cacheFile.exists());
            String etagKey;
            String lastModifiedKey;
            if (path != null) {
                etagKey = "ETag-" + path;
                lastModifiedKey = "LastModified-" + path;
            } else {
                lastModifiedKey = null;
                etagKey = null;
            }
            String etag = null;
            if (cached && etagKey != null) {
                etag = FlipboardManager.instance.prefs.getString(etagKey, null);
            }
            if (etag != null) {
                builder.header("If-None-Match", etag);
            }
            String lastModified = null;
            if (cached && lastModifiedKey != null) {
                lastModified = FlipboardManager.instance.prefs.getString(lastModifiedKey, null);
            }
            if (lastModified != null) {
                builder.header("If-Modified-Since", lastModified);
            }
            Response response = Flap.executeRequest(builder.build(), this.requestContext);
            // Responses carrying neither X-Flipboard-Server nor x-amz-meta-flipboard are never
            // cached: the body is drained, the observer gets a failure, and the cache file and
            // stored validators stay untouched.
            if ((!response.headers().names().contains("X-Flipboard-Server")) && (!response.headers().names().contains("x-amz-meta-flipboard"))) {
                Log.mainLog.warn("Response does not have Flipboard headers, must have been captured by a login screen on the network", new Object[0]);
                StringBuilder headerNames = new StringBuilder();
                for (String name : response.headers().names()) {
                    headerNames.append(name).append(", ");
                }
                InputStream drainStream = NetworkManager.instance.wrapBodyStream(response);
                try {
                    // read the whole body before closing
                    while (drainStream.read() >= 0) {
                    }
                } finally {
                    drainStream.close();
                }
                this.observer.onFailure("Response does not have Flipboard headers, must have been captured by a login screen on the network");
            } else {
                // The body is first written beside the cache file with a .new suffix, so an
                // interrupted download cannot leave a half-written file under the cache name.
                File newFile = new File(this.cacheFile.toString() + ".new");
                InputStream inputStream = NetworkManager.instance.wrapBodyStream(response);
                try {
                    if (response.code() == 304) {
                        // Touching the file's timestamp records the successful check, and
                        // onSuccess(false) signals that the contents did not change.
                        this.cacheFile.setLastModified(System.currentTimeMillis());
                        this.observer.onSuccess(false);
                    } else if (response.code() == 418) {
                        String reason = response.header("X-Flipboard-Reason");
                        // Status 418 is treated as a maintenance signal; the server's
                        // X-Flipboard-Reason text is passed on when present, otherwise a fixed
                        // message.
                        this.observer.onMaintenance(reason == null ? "service down for maintenance" : reason);
                    } else if (response.code() == 200) {
                        FileOutputStream outputStream = new FileOutputStream(newFile);
                        try {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = inputStream.read(buffer, 0, 1024);
                                // read returns -1 at end of stream; a count of 0 also ends the
                                // copy.
                                if (read <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, read);
                            }
                        } finally {
                            outputStream.close();
                        }
                        // The old file is removed first because File.renameTo is not guaranteed to
                        // replace an existing target on every platform.
                        if (this.cacheFile.exists()) {
                            this.cacheFile.delete();
                        }
                        if (!newFile.renameTo(this.cacheFile)) {
                            this.observer.onFailure("couldn't rename " + newFile + " to " + this.cacheFile);
                        } else {
                            // Validators are replaced from this response, and an absent header
                            // removes its old key, so the next request sends only validators that
                            // belong to the file just written; commit writes synchronously before
                            // success is reported.
                            SharedPreferences.Editor editor = FlipboardManager.instance.prefs.edit();
                            String newLastModified = response.header("Last-Modified");
                            if (newLastModified != null) {
                                editor.putString(lastModifiedKey, newLastModified);
                            } else {
                                editor.remove(lastModifiedKey);
                            }
                            String newEtag = response.header("Etag");
                            if (newEtag != null) {
                                editor.putString(etagKey, newEtag);
                            } else {
                                editor.remove(etagKey);
                            }
                            editor.commit();
                            // true tells the observer that new contents were written.
                            this.observer.onSuccess(true);
                        }
                    } else {
                        // Any other status, such as 404 or 500, fails with the HTTP status message
                        // and leaves the cache and validators untouched.
                        this.observer.onFailure("unexpected http response: " + response.message());
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (NetworkManager$BaseException baseException) {
            // Network-layer failures pass their own message to the observer without logging.
            this.observer.onFailure(baseException.getMessage());
            return;
        } catch (IOException ioException) {
            Flap.log.error(ioException);
            this.observer.onFailure("unexpected exception: " + ioException);
            return;
        } catch (ArrayIndexOutOfBoundsException indexException) {
            Flap.log.error(indexException);
            this.observer.onFailure("unexpected exception: " + indexException);
            // Besides logging, this case records a performance usage event so these stream read
            // errors can be counted.
            FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "NetworkInputStream_read_exception");
            return;
        } finally {
            // Runs on every exit path, including the early returns, so the request holds no
            // observer after execute ends and a new one must be set before running it again.
            this.observer = null;
        }
    }
}
