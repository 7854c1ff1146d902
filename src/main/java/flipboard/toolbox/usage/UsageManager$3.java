package flipboard.toolbox.usage;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * Result of one usage upload: a failed or refused batch is kept in the cache file for a later
 * retry; either way the events are recycled afterwards.
 */
class UsageManager$3 implements Callback {
    final UsageManager manager;
    final List<UsageEvent> events;

    UsageManager$3(UsageManager manager, List<UsageEvent> events) {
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
