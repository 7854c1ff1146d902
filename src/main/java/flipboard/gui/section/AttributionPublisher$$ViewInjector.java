/*
 * Binds an AttributionPublisher's publisher and time span text views by id, with each lookup
 * required to be present. reset nulls both fields again.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class AttributionPublisher$$ViewInjector<T extends AttributionPublisher> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.attribution_publisher, "field \'publisherTextView\'"), R.id.attribution_publisher, "field \'publisherTextView\'");
        target.publisherTextView = (FLTextView) view;
        view = finder.castView((View) finder.findRequiredView(source, R.id.attribution_time_span, "field \'timeSpanTextView\'"), R.id.attribution_time_span, "field \'timeSpanTextView\'");
        target.timeSpanTextView = (FLTextView) view;
    }

    @Override public void reset(T target) {
        target.publisherTextView = null;
        target.timeSpanTextView = null;
    }
}
