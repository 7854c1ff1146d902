package flipboard.gui.section.component;

import flipboard.app.FlipboardApplication;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;

import java.util.List;

import rx.functions.Action1;

/**
 * Fills the metric bar from sidebar groups, using the same cap and article rule as
 * commentaryObserver.
 */
public class MetricBarComponent$2 implements Action1 {
    final MetricBarComponent component;

    public MetricBarComponent$2(MetricBarComponent component) {
        this.component = component;
    }

    @Override
    public void call(Object obj) {
        List list = (List) obj;
        if (list != null) {
            for (SidebarGroup group : (List<SidebarGroup>) list) {
                // Each group whose id contains "magazines" clears and refills the bar, so the last
                // matching group wins.
                if (group.groupId.contains("magazines") && group.metrics != null) {
                    this.component.metricBar.clearMetrics();
                    int added = 0;
                    // At most 3 metrics on phones and 4 otherwise, not counting the articles
                    // metric sent to the listener.
                    int maxAllowed = FlipboardApplication.instance.isPhone() ? 3 : 4;
                    for (Metric metric : (List<Metric>) group.metrics) {
                        if (this.component.articleCountListener != null && "articles".equals(metric.type)) {
                            this.component.articleCountListener.onArticleMetric(metric.displayName, metric.value);
                        } else if (added < maxAllowed) {
                            this.component.metricBar.addMetric(metric, this.component);
                            added++;
                        }
                    }
                }
            }
        }
    }
}
