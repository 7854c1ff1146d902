/*
 * Pagination subscriber that handles only errors. It saves each one as a crash report, wrapped in
 * a RuntimeException whose message names the error class, such as "IOException during pagination",
 * with the original error as the cause.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;
import flipboard.toolbox.Format;
import flipboard.util.ObserverAdapter;

import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

class SectionFragment$25 extends ObserverAdapter<List<FeedItem>> {
    final SectionFragment this$0;

    SectionFragment$25(SectionFragment sectionFragment) {
        this.this$0 = sectionFragment;
    }

    @Override
    public final void onError(Throwable th) {
        ExceptionHandler.saveException(new RuntimeException(Format.format("%s during pagination", th.getClass().getSimpleName()), th), new FlCrashListener());
    }
}
