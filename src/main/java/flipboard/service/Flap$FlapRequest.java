/*
 * Subclasses implement execute and usually reach the server through load. load builds an OkHttp
 * request, runs it through Flap.executeRequest with the requestContext flag, and turns non-200
 * replies into IOExceptions. loadObject and load(url, type) add JSON parsing and observer
 * reporting on top of it, and formBody builds posted forms through Flap.appendParams. Canceling
 * only sets a flag that run checks before starting, so a request already inside execute keeps
 * going unless it checks isCanceled itself.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

/**
 * Base of the requests to the app's server. A request runs once on Flap.requestExecutor (or
 * directly through execute()); a canceled request that has not started does not run.
 */
public abstract class Flap$FlapRequest implements Runnable {
    static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");
    static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");

    final Flap flap;
    protected final User user;
    /** Whether the request may use the network while data use is restricted. */
    protected final boolean requestContext;
    /**
     * volatile so that a cancel made on another thread is seen by the executor thread that reads
     * the flag in run.
     */
    private volatile boolean canceled;

    /**
     * aggressive is stored as requestContext and passed to Flap.executeRequest on every load.
     */
    Flap$FlapRequest(Flap flap, User user, boolean aggressive) {
        this.flap = flap;
        this.user = user;
        this.requestContext = aggressive;
    }

    Flap$FlapRequest(Flap flap, User user) {
        this(flap, user, false);
    }

    /**
     * Does the work of the request on the calling thread.
     */
    protected abstract void execute();

    @Override
    public final void run() {
        if (!canceled) {
            execute();
        }
    }

    /**
     * Queues the request on the request threads.
     */
    public Flap$FlapRequest submit() {
        // Each call queues the same object again, so a request submitted twice runs twice unless
        // it is canceled first.
        Flap.requestExecutor.execute(this);
        return this;
    }

    public final void cancel() {
        canceled = true;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    /**
     * GETs the url, or POSTs body (form or json by bodyType) when body is not null, and returns the
     * reply body. HTTP 418 fails with the message "418"; other statuses than 200 fail with the
     * status line.
     */
    final byte[] load(String url, String body, MediaType bodyType) throws IOException {
        Request.Builder builder = NetworkManager.instance.newRequestBuilder().url(url);
        if (body != null) {
            builder.post(RequestBody.create(bodyType, body));
        }
        Response response = Flap.executeRequest(builder.build(), requestContext);
        InputStream in = NetworkManager.instance.wrapBodyStream(response);
        try {
            // The whole body is read before the status is checked, and the stream is closed in
            // finally for error replies as well.
            byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
            // The 418 check comes first, which gives callers a bare "418" message to match on.
            if (response.code() == 418) {
                throw new IOException("418");
            }
            // Only 200 passes; any other 2xx status, such as 204, is treated as a failure.
            if (response.code() != 200) {
                throw new IOException("unexpected http response: " + response.code() + " " + response.message());
            }
            return bytes;
        } finally {
            in.close();
        }
    }

    /**
     * Loads the url and parses the reply as the given type.
     */
    final <T> T load(String url, Class<T> type) throws IOException {
        // A null parse result becomes an IOException that names the url.
        T result = JsonSerializationWrapper.fromJson(load(url, null, null), type);
        if (result == null) {
            throw new IOException("empty reply from " + url);
        }
        return result;
    }

    /**
     * Loads the url (posting body as a form when not null) and reports the reply object to the
     * observer: a reply whose "success" is false fails with its error message.
     */
    final void loadObject(String url, String formBody, Flap$TypedResultObserver observer) {
        FLObject result;
        try {
            result = JsonSerializationWrapper.fromJson(load(url, formBody, FORM), FLObject.class);
            if (result == null) {
                throw new IOException("empty reply from " + url);
            }
        } catch (IOException e) {
            Flap.log.warn("request failed: %s", e.getMessage());
            notifyFailure(observer, e.getMessage());
            return;
        }
        // A reply without a "success" key counts as success, and only an explicit false fails; for
        // example, {"success":false,"errormessage":"x"} reports "x".
        if (result.containsKey("success") && !result.getBoolean("success")) {
            String message = result.getString("errormessage");
            notifyFailure(observer, message != null ? message : "request failed");
        } else if (observer != null) {
            observer.notifySuccess(result);
        }
    }

    /**
     * Observers are optional throughout; with a null observer, every report does nothing.
     */
    static void notifyFailure(Flap$TypedResultObserver observer, String message) {
        if (observer != null) {
            observer.notifyFailure(message);
        }
    }

    /**
     * Builds an x-www-form-urlencoded body of name/value pairs; null values are left out.
     */
    static String formBody(Object... params) {
        StringBuilder body = new StringBuilder();
        Flap.appendParams(body, params);
        // The first character written by appendParams is dropped, which turns a body such as
        // "&a=1&b=2" into "a=1&b=2"; with no params the body is empty.
        return body.length() > 0 ? body.substring(1) : "";
    }
}
