/*
 * Settings list preference that renders its row with the shared app typeface from FlipboardManager
 * and replaces the platform list dialog with one built by FLAlertDialog$Builder. Binding styles
 * the title and summary, and showDialog preselects the entry matching the stored value. On a pick,
 * it runs the change listener before storing the new value.
 */
package flipboard.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import flipboard.gui.dialog.FLAlertDialog$Builder;
import flipboard.service.FlipboardManager;

import java.util.Arrays;

public class FLListPreference extends ListPreference {
    /**
     * Kept so the dialog builder in showDialog gets the context this preference was created with.
     */
    private final Context context;

    public FLListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public FLListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTypeface(FlipboardManager.instance.typeface);
        // Lets long titles wrap onto a second line instead of being cut to one.
        title.setSingleLine(false);
        title.setMaxLines(2);

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTypeface(FlipboardManager.instance.typeface);
    }

    @Override protected void showDialog(Bundle state) {
        String value = getValue();
        final CharSequence[] entryValues = getEntryValues();
        // Index of the current value among the entry values, e.g. value "b" with entries ["a","b"]
        // gives 1; -1 when there are no entry values or the value is not among them.
        int selectedIndex = entryValues != null ? Arrays.asList(entryValues).indexOf(value) : -1;
        FLAlertDialog$Builder builder = new FLAlertDialog$Builder(context);
        builder.setTitle(getTitle());
        Drawable dialogIcon = getDialogIcon();
        builder.materialBuilder.setIcon(dialogIcon);
        builder.setSingleChoiceItems(getEntries(), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0 && entryValues != null) {
                    String newValue = entryValues[which].toString();
                    // A change listener can veto the choice; on false the stored value stays as it
                    // was, but the dialog is still dismissed below.
                    if (callChangeListener(newValue)) {
                        setValue(newValue);
                    }
                }
                dialog.dismiss();
            }
        });
        View view = onCreateDialogView();
        if (view != null) {
            onBindDialogView(view);
            builder.setView(view);
        } else {
            builder.setMessage(getDialogMessage());
        }
        builder.create();
    }
}
