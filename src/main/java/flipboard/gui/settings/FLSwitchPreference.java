/*
 * Checkbox-based preference that shows a custom switch widget instead: each of the four
 * constructors delegates to FLCheckBoxPreference and then sets the widget layout to the switch
 * layout.
 */
package flipboard.gui.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import flipboard.app.R;

public class FLSwitchPreference extends FLCheckBoxPreference {

    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called after super so it replaces whatever widget layout the parent constructor chose.
        setWidgetLayoutResource(R.layout.preference_material_custom_widget_switch);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public FLSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.preference_material_custom_widget_switch);
    }

    public FLSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_material_custom_widget_switch);
    }

    public FLSwitchPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.preference_material_custom_widget_switch);
    }
}
