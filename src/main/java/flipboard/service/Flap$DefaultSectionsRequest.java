/*
 * Fetches the map on the request executor and hands it to the observer as it is; picking the entry
 * for a locale is left to the caller. Any load, status or parse failure, or a null map, is
 * reported through notifyFailure with the exception message.
 */
package flipboard.service;

import com.google.gson.reflect.TypeToken;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.DefaultSectionInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the sections new users get, per locale: GET /v1/static/defaultSections; the reply maps a
 * locale or language ("en_US", "en") to its list of DefaultSectionInfo.
 */
public class Flap$DefaultSectionsRequest extends Flap$FlapRequest {
    Flap$TypedResultObserver observer;

    public Flap$DefaultSectionsRequest(FlipboardManager manager) {
        // The user is the manager's user at construction time; the two-argument constructor leaves
        // the restricted-data flag false.
        super(manager, manager.user);
    }

    public final void submit(Flap$TypedResultObserver observer) {
        this.observer = observer;
        submit();
    }

    @Override
    protected final void execute() {
        Map<String, ArrayList<DefaultSectionInfo>> result;
        try {
            byte[] data = load(flap.buildUrl("/v1/static/defaultSections", user), null, null);
            // The generic TypeToken keeps the map's value type, so Gson builds DefaultSectionInfo
            // lists rather than plain maps.
            result = JsonSerializationWrapper.fromJson(new ByteArrayInputStream(data), new TypeToken<Map<String, ArrayList<DefaultSectionInfo>>>() {
            }.getType());
            if (result == null) {
                throw new IOException("empty default sections");
            }
        } catch (IOException e) {
            Flap.log.warn("default sections failed: %s", e.getMessage());
            notifyFailure(observer, e.getMessage());
            return;
        }
        if (observer != null) {
            observer.notifySuccess(result);
        }
    }
}
