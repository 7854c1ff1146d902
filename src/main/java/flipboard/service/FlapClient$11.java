package flipboard.service;

import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

import java.util.concurrent.TimeoutException;

import rx.functions.Action1;

/**
 * Records URL-lengthening timeouts; other errors are ignored here.
 */
final class FlapClient$11 implements Action1<Throwable> {
	@Override
	public final void call(Throwable throwable) {
		if ((throwable instanceof TimeoutException)) {
			FlipboardUsageManager.submitPerformance(UsageEvent.EventAction.unwanted, "lengthen_url_timeout");
		}
	}
}
