/*
 * Lists the clickable metric types and receives taps on metrics.
 */
package flipboard.gui.section.component;

import flipboard.model.Metric;

import java.util.List;

public interface MetricBarComponent$OnMetricClickListener {
    public List<String> getClickableMetricTypes();
    public void onMetricClick(Metric metric);
}
