/*
 * Restyles a standard checkbox preference each time the framework binds its row. The title and
 * summary get the app-wide typeface from FlipboardManager, and the title may wrap to a second
 * line.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.service.FlipboardManager;

/**
 * A check box setting in the app's type face, with titles of up to two lines.
 */
public class FLCheckBoxPreference extends CheckBoxPreference {

    public FLCheckBoxPreference(Context context) {
        super(context);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        // The superclass binds first, so the title and summary views already hold their text. Only
        // then are the font and line rules applied over them.
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.typeface);
        // Single-line mode is turned off before the limit is set, so a long title wraps to at most
        // two lines instead of being cut at one.
        title.setSingleLine(false);
        title.setMaxLines(2);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        // The summary gets the same typeface but keeps its default line rules.
        summary.setTypeface(FlipboardManager.instance.typeface);
    }
}
