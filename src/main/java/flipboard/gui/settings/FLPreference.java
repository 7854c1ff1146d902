/*
 * Base preference row that applies the shared app typeface to its title and summary, lets the
 * title wrap to two lines, and can recolor the title. The color comes from XML attributes that
 * Barber.style reads in the constructors that take attributes, and it is applied on each bind.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import io.sweers.barber.Barber;

public class FLPreference extends Preference {
    /**
     * -1 means no color override; the one-argument constructor never calls Barber.style, so it
     * keeps this value and the title keeps its theme color.
     */
    protected int textColor = -1;

    public FLPreference(final Context context) {
        super(context);
    }

    public FLPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Barber.style(this, attrs, R.styleable.FLPreference);
    }

    public FLPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, R.styleable.FLPreference, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FLPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        Barber.style(this, attrs, R.styleable.FLPreference, defStyle, defStyleRes);
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.typeface);
        title.setSingleLine(false);
        title.setMaxLines(2);
        // Only a value set from attributes replaces the title color.
        if (textColor != -1) {
            title.setTextColor(textColor);
        }

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FlipboardManager.instance.typeface);
    }
}
