/*
 * Wraps a MaterialDialog builder behind an AlertDialog-style API: each setter forwards to
 * materialBuilder and returns this for chaining, and button listeners are stored on
 * materialBuilder for its create() to dispatch. The constructor applies the app fonts and gravity
 * defaults before any setter runs. create() builds the dialog and also shows it, unlike code that
 * calls materialBuilder.create() directly and leaves showing to someone else.
 */
package flipboard.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

public class FLAlertDialog$Builder {
    /**
     * Exposed so callers can reach options this wrapper lacks, such as autoDismiss or a custom
     * adapter.
     */
    public final FLAlertDialog$MaterialDialogBuilder materialBuilder;
    /**
     * Used to resolve string and color resources in the id-based setters.
     */
    public final Context context;

    public FLAlertDialog$Builder(Context context) {
        materialBuilder = new FLAlertDialog$MaterialDialogBuilder(context);
        this.context = context;

        materialBuilder.typeface(FlipboardManager.instance.mediumFont, FlipboardManager.instance.typeface);
        materialBuilder.titleGravity();
        materialBuilder.contentGravity();
        materialBuilder.itemsGravity();
    }

    public final FLAlertDialog$Builder setTitle(int resId) {
        materialBuilder.title(resId);
        return this;
    }

    public final FLAlertDialog$Builder setTitle(CharSequence title) {
        materialBuilder.title(title);
        return this;
    }

    public final FLAlertDialog$Builder setMessage(int resId) {
        materialBuilder.content(resId);
        return this;
    }

    public final FLAlertDialog$Builder setMessage(CharSequence message) {
        materialBuilder.content(message);
        return this;
    }

    public final FLAlertDialog$Builder setView(View view) {
        // Wrap in a scroll view unless the view scrolls on its own.
        boolean wrapInScrollView = !(view instanceof ScrollView || view instanceof AdapterView || view instanceof WebView);
        materialBuilder.customView(view, wrapInScrollView);
        return this;
    }

    /**
     * The item callback dismisses the dialog before notifying the listener, so a plain item list
     * closes on the first tap.
     */
    public final FLAlertDialog$Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        materialBuilder.items(items);
        materialBuilder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public final void onSelection(MaterialDialog dialog, int which) {
                dialog.dismiss();
                listener.onClick(dialog, which);
            }
        });
        return this;
    }

    /**
     * Unlike setItems, the dialog stays open on selection; alwaysCallSingleChoiceCallback makes
     * the listener hear each tap, and returning true lets the tapped item become the checked one.
     */
    public final FLAlertDialog$Builder setSingleChoiceItems(CharSequence[] items, int selectedIndex, final DialogInterface.OnClickListener listener) {
        materialBuilder.items(items);
        materialBuilder.alwaysCallSingleChoiceCallback();
        materialBuilder.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public final boolean onSelection(MaterialDialog dialog, int which) {
                listener.onClick(dialog, which);
                return true;
            }
        });
        return this;
    }

    /**
     * Resource-id overloads resolve the string here and delegate to the CharSequence versions.
     */
    public final FLAlertDialog$Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), listener);
    }

    public final FLAlertDialog$Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.positiveText(text);
        // The listener is stored rather than given to the library; the builder's create() installs
        // a button callback that calls it with BUTTON_POSITIVE.
        materialBuilder.positiveListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    /**
     * This puts the text and the listener in the neutral slot, while setNeutralButton puts its own
     * in the negative slot; the two buttons trade places.
     */
    public final FLAlertDialog$Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.neutralText(text);
        materialBuilder.neutralListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(context.getString(resId), listener);
    }

    /**
     * The listener stored here is called with BUTTON_NEGATIVE, the value that matches the slot it
     * sits in.
     */
    public final FLAlertDialog$Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        materialBuilder.negativeText(text);
        materialBuilder.negativeListener = listener;
        return this;
    }

    public final FLAlertDialog$Builder centerButtons() {
        materialBuilder.buttonsGravity();
        return this;
    }

    public final FLAlertDialog$Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        materialBuilder.dismissListener(listener);
        return this;
    }

    public final FLAlertDialog$Builder setAccentColor() {
        // Takes no color argument; the accent always comes from one fixed color resource.
        int accentColor = context.getResources().getColor(R.color.provisional_primary);

        materialBuilder.accentColor(accentColor);
        return this;
    }

    public final FLAlertDialog create() {
        // Returns a dialog that is already showing, so callers need not call show() on it.
        FLAlertDialog dialog = materialBuilder.create();
        dialog.show();
        return dialog;
    }
}
