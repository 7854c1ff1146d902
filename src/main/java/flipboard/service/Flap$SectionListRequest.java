/*
 * request stores the service, page key and observer and queues the request; execute loads the page
 * as a SectionListResult and reports it. Failures reach the observer through notifyFailure, but a
 * success is dropped if the request was canceled while it loaded, so a canceled caller hears only
 * failures.
 */
package flipboard.service;

import flipboard.model.ConfigService;
import flipboard.model.SectionListResult;

import java.io.IOException;

/**
 * Loads one page of the sections a service offers (folders and feeds):
 * GET /v1/social/sectionList?service=...&pageKey=...; the reply is a SectionListResult.
 */
public class Flap$SectionListRequest extends Flap$FlapRequest {
    String path = "/v1/social/sectionList";
    ConfigService service;
    String pageKey;
    Flap$SectionListObserver observer;

    Flap$SectionListRequest(Flap flap, User user) {
        super(flap, user, true);
    }

    final void request(ConfigService service, String pageKey, Flap$SectionListObserver observer) {
        this.service = service;
        this.pageKey = pageKey;
        this.observer = observer;
        submit();
    }

    @Override
    protected final void execute() {
        SectionListResult result;
        try {
            result = load(flap.buildUrl(path, user, "service", service.id, "pageKey", pageKey), SectionListResult.class);
        } catch (IOException e) {
            Flap.log.warn("section list of %s failed: %s", service.id, e.getMessage());
            notifyFailure(observer, e.getMessage());
            return;
        }
        if (!isCanceled()) {
            observer.notifySuccess(result);
        }
    }
}
