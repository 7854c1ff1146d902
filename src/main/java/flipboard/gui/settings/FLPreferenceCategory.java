/*
 * Preference category header that uses the shared app typeface on its title. Below Lollipop it
 * also applies the settings category color and turns off all-caps; newer platforms keep their own
 * header styling.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLPreferenceCategory extends PreferenceCategory {
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FLPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLPreferenceCategory(Context context) {
        super(context);
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.typeface);
        // On API levels before Lollipop the color is read through FlipboardManager's application
        // context rather than this view's context, and all-caps is cleared; Lollipop and later
        // skip both steps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            title.setTextColor(FlipboardManager.instance.appContext.getResources().getColor(R.color.settings_category_title));
            title.setAllCaps(false);
        }
    }
}
