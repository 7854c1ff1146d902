/*
 * Fills a MetricBar with profile metrics and forwards taps on them. fetchMetrics stores the
 * article-count listener and requests commentary for one feed item. On success, the bar is cleared
 * and rebuilt on the UI thread. The "articles" metric goes to the listener instead of the bar, and
 * other metrics are added, up to 3 on phones or 4 otherwise. SidebarMetricsAction applies the same
 * rule to sidebar groups whose id contains "magazines". Each added metric uses this component as
 * its click listener, and onClick casts the tapped view's tag to Metric and passes it to
 * metricClickListener.
 */
package flipboard.gui.section.component;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.gui.MetricBar;
import flipboard.model.CommentaryResult;
import flipboard.model.FeedItem;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import flipboard.service.Flap$CommentaryObserver;
import flipboard.service.FlipboardManager;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class MetricBarComponent implements View.OnClickListener {
    public final MetricBar metricBar;
    public MetricBarComponent$OnMetricClickListener metricClickListener;

    public MetricBarComponent(MetricBar metricBar) {
        this.metricBar = metricBar;
    }

    @Override
    public void onClick(View view) {
        if (metricClickListener != null) {
            metricClickListener.onMetricClick((Metric) view.getTag());
        }
    }

    /**
     * Shared by commentaryObserver and SidebarMetricsAction and read only when results arrive, so
     * the listener from the most recent fetchMetrics call is the one used.
     */
    MetricBarComponent$ArticleCountMetricListener articleCountListener;

    /**
     * Fetch the metrics displayed by the metric bar component, for the given FeedItem, and notify listeners when retrieved.
     */
    public final void fetchMetrics(FeedItem feedItem, MetricBarComponent$ArticleCountMetricListener listener) {
        // With a null listener, the articles metric is treated like any other metric and counts
        // toward the bar's limit.
        articleCountListener = listener;
        FlipboardManager.instance.fetchCommentary(Collections.singletonList(feedItem), commentaryObserver);
    }

    public final Flap$CommentaryObserver commentaryObserver = new Flap$CommentaryObserver() {
        @Override
        public void notifySuccess(Object commentaryResult) {
            CommentaryResult result = (CommentaryResult) commentaryResult;
            final List<Metric> profileMetrics = result.getProfileMetrics();
            // A null metrics list leaves the bar unchanged; notifyFailure likewise ignores errors.
            if (profileMetrics != null) {
                FlipboardManager.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so that repeated fetches do not pile up metrics.
                        metricBar.clearMetrics();
                        int additionalMetricsAdded = 0;
                        // Example on a phone, with a listener set and metrics [articles,
                        // followers, flips, likes, views]: articles goes to the listener, the next
                        // three are added, and views is dropped.
                        int maxAdditionalMetricsAllowed = FlipboardApplication.instance.isPhone() ? 3 : 4;
                        for (Metric metric : profileMetrics) {
                            if (articleCountListener != null && "articles".equals(metric.type)) {
                                articleCountListener.onArticleMetric(metric.displayName, metric.value);
                            } else  if (additionalMetricsAdded < maxAdditionalMetricsAllowed) {
                                metricBar.addMetric(metric, MetricBarComponent.this);
                                additionalMetricsAdded++;
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void notifyFailure(String errorMessage) {
        }
    };

    /**
     * A raw Action1 whose argument must be a List of SidebarGroup. Unlike commentaryObserver, it
     * updates the bar on the thread that calls it.
     */
    static class SidebarMetricsAction implements Action1 {
        final MetricBarComponent component;

        public SidebarMetricsAction(MetricBarComponent component) {
            this.component = component;
        }

        @Override
        public void call(Object obj) {
            List list = (List) obj;
            if (list != null) {
                for (SidebarGroup group : (List<SidebarGroup>) list) {
                    // Every matching group clears the bar and restarts the count, so when several
                    // group ids contain "magazines", only the last group's metrics remain.
                    if (group.groupId.contains("magazines") && group.metrics != null) {
                        this.component.metricBar.clearMetrics();
                        int added = 0;
                        int maxAllowed = FlipboardApplication.instance.isPhone() ? 3 : 4;
                        for (Metric metric : group.metrics) {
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

}
