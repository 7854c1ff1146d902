/*
 * Shows one logged network request as formatted JSON in a view that scrolls both down and
 * sideways. The caller sets logEntry before the fragment's view is created; onCreateView builds
 * the view tree, shows a placeholder line, and replaces it with the JSON once a background task
 * has formatted the entry.
 */
package flipboard.gui.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.activities.FlipboardFragment;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;
import flipboard.toolbox.JavaUtil;

public class NetworkRequestFragment extends FlipboardFragment {
    /**
     * Entry to display; it must be assigned before onCreateView runs, because the background task
     * started there reads it.
     */
    RequestLogEntry logEntry;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int inset = context.getResources().getDimensionPixelSize(R.dimen.tablet_padding);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(inset, inset, inset, inset);
        scrollView.setFillViewport(true);

        // The horizontal scroller sits inside the vertical one, so long unwrapped JSON lines can
        // be scrolled sideways while the whole text scrolls down.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        scrollView.addView(horizontalScrollView);
        final FLTextView textView = new FLTextView(context);
        textView.setText("Parsing and formatting json...");
        horizontalScrollView.addView(textView);

        // Formatting runs in doInBackground, off the main thread; onPostExecute runs on the main
        // thread and swaps the placeholder for the result.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return JavaUtil.toFormattedJson(logEntry);
            }

            @Override
            protected void onPostExecute(Object obj) {
                String result = (String) obj;
                super.onPostExecute(result);
                textView.setText(result);
            }
        }.execute(new Void[]{null});

        return scrollView;
    }
}
