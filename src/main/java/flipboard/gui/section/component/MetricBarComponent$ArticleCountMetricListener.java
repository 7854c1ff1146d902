/*
 * Receives the articles metric's display name and value, separately from the bar.
 */
package flipboard.gui.section.component;

public interface MetricBarComponent$ArticleCountMetricListener {
    public void onArticleMetric(String articleCount, String articleCountFormatted);
}
