/*
 * Horizontal row that gets one vertical cell per addMetric call: a bold 16sp value over a 12sp
 * label. Cells only accumulate, so callers run clearMetrics before refilling or the counters pile
 * up.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.model.Metric;

/**
 * A row of counters (such as magazines, followers, articles), each shown as its value above its
 * label and sharing the width equally. Each counter view carries its Metric as tag and reports
 * taps to the listener given with it.
 */
public class MetricBar extends LinearLayout {

    public MetricBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MetricBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public final void clearMetrics() {
        removeAllViews();
    }

    public final void addMetric(Metric metric, View.OnClickListener listener) {
        LinearLayout metricView = new LinearLayout(getContext());
        metricView.setOrientation(VERTICAL);
        metricView.setGravity(Gravity.CENTER_HORIZONTAL);

        FLTextView valueView = new FLTextView(getContext());
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Keeps the current app typeface and asks for its bold style.
        valueView.setTypeface(valueView.getTypeface(), Typeface.BOLD);
        valueView.setText(metric.value);
        metricView.addView(valueView);

        FLTextView labelView = new FLTextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setText(metric.displayName);
        metricView.addView(labelView);

        // The listener receives the cell as its view, so it reads the Metric back with getTag.
        metricView.setTag(metric);
        metricView.setOnClickListener(listener);
        // Zero width with weight 1 gives every cell an equal share; three metrics take a third of
        // the width each.
        addView(metricView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
